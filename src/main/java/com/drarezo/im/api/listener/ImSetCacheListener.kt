package com.drarezo.im.api.listener

/**
 * Told that the user's client settings (CacheInfo) were set, here or by another of the user's
 * clients; SettingManager has them. A Kotlin function type, so that apps pass a lambda
 * (MIMClient.listener<ImSetCacheListener>({ ... })): the SDK tells every registered `() -> Unit`.
 */
typealias ImSetCacheListener = () -> Unit
