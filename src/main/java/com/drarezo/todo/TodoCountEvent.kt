package com.drarezo.todo

/** The to-do messages and the unread mentions of the user, counted again. */
data class TodoCountEvent(val todoCount: Long, val atCount: Long)
