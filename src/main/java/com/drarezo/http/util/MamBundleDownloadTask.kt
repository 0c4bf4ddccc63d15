/*
 * Downloads a URL with an HTTP GET and streams the response body into a file, reporting percentage
 * progress to the listener held by the builder. downLoadFromUrl stores the builder and creates
 * missing parent directories. It then calls getConnection, which parses contentLength and xmd5
 * from the response headers before any body bytes are read. Each chunk read is written to the file
 * and followed by callbackProgress. Logging goes through the builder's printLog flag, so nothing
 * is logged before downLoadFromUrl has set the builder.
 */
package com.drarezo.http.util

import android.os.Build
import android.util.Log
import com.google.gson.Gson
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

/**
 * Holds the state of one download, and soFarBytes only ever grows, so each download needs its own
 * instance, as newTask creates.
 */
class MamBundleDownloadTask {

    private var builder: MamBundleHelper.Companion.Builder? = null

    /**
     * Holds the parsed Content-Length, which is -1 when the header is missing or not a valid Int.
     */
    private var contentLength = 0
    private var soFarBytes = 0

    private var respHeaders: Map<String, List<String>>? = null
    private val TAG = "MamBundleDownloadTask"
    private var xmd5 :String? =null

    /**
     * The builder's url must be non-null, or the !! throws a NullPointerException. Failures while
     * connecting or reading are not caught here, so they propagate to the caller.
     */
    internal fun downLoadFromUrl(builder: MamBundleHelper.Companion.Builder?) {
        this.builder = builder
        val file  = File(builder?.filePath)
        val dir = file.parentFile
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val connection = getConnection(builder?.url!!)
        connection.inputStream.use { inputStream ->
            // An earlier, longer file at this path is emptied first, so none of its bytes remain.
            RandomAccessFile(file.path, "rw").apply { setLength(0) }.use { randomAccessFile ->
                val buffer = ByteArray(builder.readBufferSize)
                var len: Int
                // A read may return fewer bytes than the buffer holds, so only len bytes are
                // written. The value -1 marks the end of the stream.
                while (true) {
                    len = inputStream.read(buffer)
                    if (len == -1) {
                        break
                    }
                    //累计已下载的大小
                    soFarBytes += len
                    randomAccessFile.write(buffer, 0, len);
                    log("soFarBytes: $soFarBytes read: $len")
                    // The listener is called once per chunk, on the thread running the download.
                    callbackProgress()
                }
            }
        }
        log("success:${file.path}")
    }

    /**
     * The percentage is computed in Long, because for a 30,000,000-byte download, 30,000,000 * 100
     * exceeds Int.MAX_VALUE. For example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25. A
     * listener exception is caught and logged, so it does not stop the download.
     */
    private fun callbackProgress() {
        try {
            if (isInvalidLength()) {
                builder?.listener?.progress(-1,builder?.filePath,xmd5)
            } else {
                builder?.listener?.progress((soFarBytes.toLong() * 100 / contentLength).toInt(),builder?.filePath,xmd5)
            }
        } catch (e: Exception) {
            error(e.message?:"")
        }
    }

    /**
     * Returns true when the length is unknown (0 or -1), or when more bytes have arrived than were
     * declared. A ratio in that case would be meaningless or above 100, so -1 is reported instead.
     */
    private fun isInvalidLength() = contentLength == 0
            || contentLength == -1
            || soFarBytes > contentLength

    fun contentLength() = contentLength

    /**
     * Yields an empty string when the response had no X-Md5 value.
     */
    fun xmd5() = xmd5?:""

    /**
     * Returns -1 for an empty header value or one that is not an integer. The catch covers a
     * NumberFormatException, such as for a value beyond the Int range.
     */
    private fun parseContentLength(): Int {
        // Header names are matched in any case, as HTTP has them.
        val lenKey = respHeaders?.keys?.firstOrNull {
            it.equals("Content-Length", ignoreCase = true)
        }
        val list = respHeaders?.get(lenKey)
        return try {
            if (list.isNullOrEmpty()) {
                -1
            } else {
                list[0].toInt()
            }
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Returns the first X-Md5 value, matched in any case, or an empty string.
     */
    private fun parseXMd5(): String {
        val md5Key = respHeaders?.keys?.firstOrNull {
            it.equals("X-Md5", ignoreCase = true)
        }
       val list = respHeaders?.get(md5Key)
       return try {
            if (list.isNullOrEmpty()) {
                ""
            } else
                list[0]
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * connect() sends the request, and reading responseCode waits for the response headers. The
     * headers are captured and parsed here, so contentLength() and xmd5() are meaningful only
     * after this returns. Both timeouts are 20 seconds, and the read timeout applies to each read.
     */
    private fun getConnection(httpUrl: String): HttpURLConnection {
        val url = URL(httpUrl)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.setRequestProperty("Content-Type", "application/octet-stream")
        connection.connectTimeout = 20000
        connection.readTimeout = 20000
        connection.setRequestProperty(
            "User-Agent", String.format(
                "Mozilla/5.0 (Linux; %s; %s)",
                Build.VERSION.RELEASE,
                Build.MODEL
            )
        )
        connection.setRequestProperty("Connection", "Keep-Alive")
        connection.connect()
        log("code:${connection.responseCode}")
        log("msg:${connection.responseMessage}")
        respHeaders = connection.headerFields
        if (respHeaders != null) {
            // The headers are serialized to JSON only for the debug log.
            val json = Gson().toJson(respHeaders!!)
            log(json)
        }

        contentLength = parseContentLength()
        xmd5 = parseXMd5()

        return connection
    }

    private fun log(msg:String){
        if (builder!=null && builder?.printLog!!){
            Log.d(TAG,msg)
        }
    }
    
    /**
     * Error messages are written at debug level, under the same printLog condition as log.
     */
    private fun error(msg:String){
        if (builder!=null && builder?.printLog!!){
            Log.d(TAG,msg)
        }
    }
}
