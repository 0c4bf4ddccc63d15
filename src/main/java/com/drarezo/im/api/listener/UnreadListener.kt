package com.drarezo.im.api.listener

/**
 * Told the user's total of unread messages when it changes. A Kotlin function type, so that apps
 * pass a lambda (MIMClient.listener<UnreadListener>({ ... })): the SDK tells every registered
 * `(Int) -> Unit`.
 */
typealias UnreadListener = (Int) -> Unit
