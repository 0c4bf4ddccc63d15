/*
 * Installs the process-wide OkDownload singleton and starts single-file downloads through it. init
 * builds an OkHttp client that carries an Md5Interceptor, a RedirectInterceptor and a Stetho
 * network interceptor, and hands it to OkDownload. newTask then queues a download of one URL into
 * an exact file path. getLength reads a Content-Length header from the same Md5Interceptor, so it
 * returns 0 until init has created that interceptor.
 */
package com.drarezo.okdownload

import android.content.Context
import android.text.TextUtils

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection
import com.drarezo.filedownloader.MideaFileDownloader
import com.drarezo.filedownloader.http.Md5Interceptor
import com.drarezo.http.interceptor.RedirectInterceptor

import java.io.File

class OkDownloadHelper {

    companion object {
        /**
         * Shared between init, which creates it, and getLength, which reads headers from it.
         */
        private var md5Interceptor: Md5Interceptor? = null
        var context: Context? = null
        fun init(context: Context) {
            this.context = context
            val okHttpClientBuilder = MideaFileDownloader.getDefaultOkHttpClientBuilder(context)
            md5Interceptor = Md5Interceptor(context)
            // OkHttp's own redirect following is switched off, so 3xx responses come back through
            // the application interceptors added below instead of being followed by the client.
            okHttpClientBuilder.followRedirects(false)
            okHttpClientBuilder.followSslRedirects(false)
            okHttpClientBuilder.addInterceptor(md5Interceptor!!)
            okHttpClientBuilder.addInterceptor(RedirectInterceptor())
            okHttpClientBuilder.addNetworkInterceptor(StethoInterceptor())
            val connectionFactory = DownloadOkHttp3Connection.Factory()
                    .setBuilder(okHttpClientBuilder)
            val okDownload = OkDownload.Builder(context)
                    .connectionFactory(connectionFactory)
                    .build()
            // Every task enqueued later runs on this instance and its connection factory.
            OkDownload.setSingletonInstance(okDownload)
        }

        fun newTask(url: String, path: String, listener: OkDownloadListener?) {
            val listenerProxy = OkDownloadListenerWrapper(listener)
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
            // The parent directory and the name from path are passed separately, and the name from
            // the response is ignored, so the data lands at exactly path.
            val task = DownloadTask.Builder(url, file.parentFile)
                    .setFilename(file.name)
                    .setFilenameFromResponse(false)
                    .setPassIfAlreadyCompleted(true)
                    .setConnectionCount(1)
                    .setPreAllocateLength(false)
                    .setMinIntervalMillisCallbackProcess(100)
                    .setWifiRequired(false)
                    .setAutoCallbackToUIThread(true)
                    .setPriority(0)
                    .setReadBufferSize(4 * 1024)
                    .setFlushBufferSize(16 * 1024)
                    .setSyncBufferSize(64 * 1024)
                    .setSyncBufferIntervalMillis(2000)
                    .build()
            // The listener calls from this task reach the main thread, at most one progress call
            // per 100 ms, as set in the builder above.
            task.enqueue(listenerProxy)
        }

        /**
         * Synchronized on the companion, so concurrent callers read the header one at a time.
         */
        @Synchronized
        fun getLength(): Long {
            // Stays 0 when the header is missing or empty, or is not all digits. For example
            // "2048" gives 2048 and "-1" gives 0. A digit string too large for a Long throws in
            // toLong, and the catch below also leaves 0.
            var length = 0L
            try {
                val contentLength = md5Interceptor?.getHeader("Content-Length") ?: ""
                if (!TextUtils.isEmpty(contentLength) && TextUtils.isDigitsOnly(contentLength)) {
                    length = contentLength.toLong()
                }
            } catch (e: Exception) {
            }
            return length
        }
    }
}
