package com.drarezo.im.api.manager

import android.os.SystemClock
import com.drarezo.im.api.model.IMMessage
import java.util.concurrent.ConcurrentHashMap

/**
 * Burn after reading: a non-trace message may be seen for READ_SECONDS from when it is first
 * opened, and then no more.
 */
class NonTraceManager private constructor() {

    private val opened = ConcurrentHashMap<String, Long>()

    /**
     * Whole seconds left to see the message, its time starting at the first call (its opening);
     * -1 once the time is over.
     */
    fun remainingTime(mid: String): Int {
        val start = opened.getOrPut(mid) { SystemClock.elapsedRealtime() }
        val left = READ_SECONDS * 1000L - (SystemClock.elapsedRealtime() - start)
        return if (left > 0) ((left - 1) / 1000).toInt() else -1
    }

    /** Whether the message was opened and its time is over. */
    fun isOver(mid: String?): Boolean {
        val start = opened[mid ?: return false] ?: return false
        return SystemClock.elapsedRealtime() - start >= READ_SECONDS * 1000L
    }

    companion object {
        const val READ_SECONDS = 10
        private val INSTANCE = NonTraceManager()

        fun get(): NonTraceManager = INSTANCE
    }
}

/** The reading state of a remaining time: 1 while the time runs, 2 when it is over. */
fun getReadState(remaining: Int): Int = if (remaining >= 0) 1 else 2

/** Whether the message is not to be shown any more (it was read to the end). */
fun needHide(message: IMMessage): Boolean = NonTraceManager.get().isOver(message.mid)
