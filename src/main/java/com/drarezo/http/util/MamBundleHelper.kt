/*
 * Configures and starts a file download on an RxJava Flowable. The Builder's setters return the
 * same instance for chaining. newTask checks url and filePath, then creates a fresh
 * MamBundleDownloadTask and runs its blocking download on the given scheduler or on
 * Schedulers.io(). The DownloadListener receives start on subscription and progress during reads.
 * It then receives either completed, with the path and X-Md5 value, or error, with the thrown
 * exception.
 */
package com.drarezo.http.util

import android.annotation.SuppressLint
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

class MamBundleHelper {
    companion object {

        fun builder() = Builder()

        interface DownloadListener {
            fun start()

            // The progress value is 0 to 100, or -1 when the total length is unknown or was
            // exceeded.
            fun progress(progress: Int, filePath: String?, xmd5: String?)

            fun error(throwable: Throwable)

            fun completed(filePath: String?, xmd5: String?)
        }

        class Builder {

            internal var url: String? = null
            internal var filePath: String? = null
            internal var listener: DownloadListener? = null
            /**
             * When this is null, newTask falls back to Schedulers.io().
             */
            private var scheduler: Scheduler? = null
            internal var tag: Any? = null
            internal var printLog = false
            /**
             * Sets the size of the byte array used for each read from the response stream.
             */
            internal var readBufferSize = 4096

            fun url(url: String?) = apply {
                this.url = url
            }

            fun filePath(filePath: String?) = apply {
                this.filePath = filePath
            }

            fun listener(listener: DownloadListener?) = apply {
                this.listener = listener
            }

            fun scheduler(scheduler: Scheduler?) = apply {
                this.scheduler = scheduler
            }

            fun tag(tag: Any?) = apply {
                this.tag = tag
            }

            fun printLog(printLog: Boolean) = apply {
                this.printLog = printLog
            }

            fun readBufferSize(readBufferSize: Int) = apply {
                this.readBufferSize = readBufferSize
            }

            /**
             * Validation failures reach listener.error on the caller's thread, without start being
             * called. The returned Disposable is not kept.
             */
            @SuppressLint("CheckResult")
            fun newTask() {
                if (url.isNullOrEmpty()) {
                    listener?.error(Throwable("url isNullOrEmpty"))
                    return
                }
                if (filePath.isNullOrEmpty()) {
                    listener?.error(Throwable("filePath isNullOrEmpty"))
                    return
                }
                // doOnNext runs the download synchronously. If it throws, the stream ends in the
                // error consumer; otherwise the task reaches the success consumer.
                Flowable.just(this)
                    .map { MamBundleDownloadTask() }
                    .doOnNext {
                        it.downLoadFromUrl(this)
                    }
                    .doOnSubscribe {
                        listener?.start()
                    }
                    .subscribeOn(scheduler?: Schedulers.io())
                    .subscribe(
                        {
                            // Here it is the finished task, whose xmd5() is empty when the header
                            // was absent.
                            listener?.completed(filePath, it.xmd5())
                        },
                        {
                            listener?.error(it)
                        }
                    )
            }


        }
    }
}
