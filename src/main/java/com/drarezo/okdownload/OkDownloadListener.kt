/*
 * The callbacks that OkDownloadHelper.newTask passes on to its caller: an error, plus per-block
 * fetch start, progress and end.
 */
package com.drarezo.okdownload

interface OkDownloadListener {

    fun error(realCause: Exception?)

    fun fetchStart(blockIndex: Int, contentLength: Long)

    fun fetchProgress(blockIndex: Int, increaseBytes: Long)

    fun fetchEnd(blockIndex: Int, contentLength: Long)
}
