/*
 * Adapts OkDownload's full DownloadListener to the smaller OkDownloadListener. Every callback is
 * logged. Only the three fetch callbacks, and a taskEnd that carries an exception, are forwarded
 * to the wrapped listener. Each forward is skipped when that listener is null. Connect,
 * trial-connect, start and breakpoint events only produce logs.
 */
package com.drarezo.okdownload

import android.util.Log

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause

@Suppress("PropertyName")
class OkDownloadListenerWrapper(var listener: OkDownloadListener?) : DownloadListener {
    private val TAG = "OkDownloadListener"
    override fun connectTrialEnd(task: DownloadTask, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
        Log.d(TAG, "connectTrialEnd responseCode: $responseCode")
    }

    override fun downloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause) {
        Log.d(TAG, "downloadFromBeginning cause: ${cause.name}")
    }

    override fun taskStart(task: DownloadTask) {
        Log.d(TAG, "taskStart task: ${task.url}")
    }

    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
        Log.d(TAG, "taskEnd task: ${task.url} cause: ${cause.name} realCause:${realCause?.message}")
        // An end with no exception, such as a completed download, forwards nothing, so the caller
        // gets no success callback from this class.
        if (realCause != null) {
            listener?.error(realCause)
        }
    }

    override fun connectTrialStart(task: DownloadTask, requestHeaderFields: MutableMap<String, MutableList<String>>) {
        Log.d(TAG, "connectTrialStart")
    }

    override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
        Log.d(TAG, "downloadFromBreakpoint " + info.totalLength)
    }

    override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {
        Log.d(TAG, "fetchStart blockIndex:" + blockIndex + " contentLength:" + contentLength)
        listener?.fetchStart(blockIndex, contentLength)
    }

    /**
     * increaseBytes is the growth since the previous progress call, not a running total, so a
     * caller adds these values up per block.
     */
    override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
        Log.d(TAG, "fetchStart blockIndex:" + blockIndex + " increaseBytes:" + increaseBytes)
        listener?.fetchProgress(blockIndex, increaseBytes)
    }

    override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {
        Log.d(TAG, "fetchEnd blockIndex: " + blockIndex + " contentLength: " + contentLength)
        listener?.fetchEnd(blockIndex, contentLength)
    }

    override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
        Log.d(TAG, "connectEnd blockIndex:" + blockIndex + " responseCode:" + responseCode)
    }

    override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
        Log.d(TAG, "connectStart blockIndex:" + blockIndex)
    }
}
