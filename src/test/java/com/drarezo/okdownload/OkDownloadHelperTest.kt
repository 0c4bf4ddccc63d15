/*
 * Runs OkDownloadHelper against a local HttpServer. The server serves a 50,000-byte file with
 * byte-range support, plus a path that redirects to it. Before each test, the OkDownload singleton
 * is cleared and the helper initialised again. `download` starts a task into a file pre-filled
 * with other content. It then idles the main looper until the Recorder sees the end, an error or a
 * 20 s deadline. Progress, length and file content are checked afterwards.
 */
package com.drarezo.okdownload

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class OkDownloadHelperTest {

    /**
     * The bytes repeat with period 251, so data that is missing, shifted or duplicated fails the
     * byte-for-byte comparison.
     */
    private val body = ByteArray(50_000) { (it % 251).toByte() }
    private lateinit var server: HttpServer
    private lateinit var base: String

    private class Recorder : OkDownloadListener {
        var error: Exception? = null
        /**
         * Stays -1 until `fetchStart` runs. The progress callbacks sum the increments, so a
         * complete download adds up to the content length.
         */
        var started = -1L
        var progress = 0L
        var ended = false
        override fun error(realCause: Exception?) { error = realCause }
        override fun fetchStart(blockIndex: Int, contentLength: Long) { started = contentLength }
        override fun fetchProgress(blockIndex: Int, increaseBytes: Long) { progress += increaseBytes }
        override fun fetchEnd(blockIndex: Int, contentLength: Long) { ended = true }
    }

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/moved") { ex ->
            ex.responseHeaders.add("Location", "/file.bin")
            // -1 sends no body, so this response is only the redirect.
            ex.sendResponseHeaders(302, -1)
            ex.close()
        }
        // a file server that honours byte ranges, as OkDownload expects
        server.createContext("/file.bin") { ex ->
            val range = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split("-")
            var from = 0
            var to = body.size - 1
            if (range != null) {
                from = range[0].toInt()
                // An explicit end is capped at the last index. For example, "bytes=0-99999" serves
                // bytes 0 to 49999 with "Content-Range: bytes 0-49999/50000".
                range[1].toIntOrNull()?.takeIf { it >= 0 }?.let { to = minOf(it, to) }
                ex.responseHeaders.add("Content-Range", "bytes $from-$to/${body.size}")
            }
            // 206 with exactly the requested length when a range was asked for, otherwise 200 with
            // the whole file.
            ex.sendResponseHeaders(if (range != null) 206 else 200, (to - from + 1).toLong())
            ex.responseBody.use { it.write(body, from, to - from + 1) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
        // the download engine is a process-wide singleton; each test starts it afresh
        com.liulishuo.okdownload.OkDownload::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        OkDownloadHelper.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun stopServer() = server.stop(0)

    private fun download(url: String): Pair<Recorder, File> {
        val target = File(RuntimeEnvironment.getApplication().cacheDir, "dl/file.bin")
        target.parentFile!!.mkdirs()
        // The file already exists with other content, so the byte comparison shows the download
        // replaced it.
        target.writeText("stale")
        val recorder = Recorder()
        OkDownloadHelper.newTask(url, target.path, recorder)
        val deadline = System.currentTimeMillis() + 20_000
        // The loop ends at `fetchEnd`, an error or the deadline. A timeout returns without
        // throwing, and the asserts then fail.
        while (!recorder.ended && recorder.error == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return recorder to target
    }

    @Test
    fun downloadFollowsRedirectAndReportsProgress() {
        val (recorder, target) = download("$base/moved")
        assertEquals(null, recorder.error)
        assertEquals(true, recorder.ended)
        assertEquals(body.size.toLong(), recorder.started)
        assertEquals(body.size.toLong(), recorder.progress)
        assertArrayEquals(body, target.readBytes())
        // The helper's length is expected to match the real content length after following the
        // redirect.
        assertEquals(body.size.toLong(), OkDownloadHelper.getLength())
    }

    @Test
    fun missingFileIsReportedAsError() {
        // No context matches this path, so the HttpServer answers 404. The task should report an
        // error and never reach `fetchEnd`.
        val (recorder, _) = download("$base/none.bin")
        assertNotNull(recorder.error)
        assertEquals(false, recorder.ended)
    }
}
