/*
 * Runs FileConverterFactory's download converter end to end: a local HttpServer serves a fixed
 * body, and a Retrofit call goes through the factory. The DownloadProgressEvents posted on the
 * default EventBus during the call are collected. The subscriber is registered only around the
 * call, so one test's events stay out of another's list. Interruption is switched through
 * InterruptChecker by the key named in @DownloadFile.
 */
package app.net

import app.event.DownloadProgressEvent
import app.util.HttpClientManager
import app.util.interrupt.InterruptChecker
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * A Retrofit call marked @DownloadFile, converted by FileConverterFactory's DownloadFileConverter.
 */
@RunWith(RobolectricTestRunner::class)
class FileConverterFactoryTest {
    interface PlanApi {
        @DownloadFile(fileName = "plan.bin", interruptKey = "plan")
        @GET("plan.bin")
        fun download(): Call<File>

        @DownloadFile(fileName = "stream.bin", interruptKey = "stream")
        @GET("stream.bin")
        fun stream(): Call<File>
    }

    class Progress {
        val events = mutableListOf<DownloadProgressEvent>()

        @Subscribe
        fun on(event: DownloadProgressEvent) {
            events += event
        }
    }

    /**
     * The bytes run 0 to 127, then -128 upward, repeating every 256, so a shifted or truncated
     * copy fails the array check.
     */
    private val body = ByteArray(20_000) { it.toByte() }
    private lateinit var server: HttpServer

    @Before
    fun serve() {
        // Port 0 lets the system pick a free loopback port, which is read back from
        // server.address; a backlog of 0 means the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/plan.bin") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // length 0: sent chunked, with no content length
        server.createContext("/stream.bin") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * body() is whatever the converter produced, and it is null in the interrupted case.
     */
    private fun download(progress: Progress, call: (PlanApi) -> Call<File> = { it.download() }): File? {
        EventBus.getDefault().register(progress)
        try {
            // Only FileConverterFactory is added, so it alone must turn the response into a File.
            return Retrofit.Builder().baseUrl("http://127.0.0.1:${server.address.port}/")
                .addConverterFactory(FileConverterFactory.Companion().create()).build()
                .create(PlanApi::class.java).let(call).execute().body()
        } finally {
            EventBus.getDefault().unregister(progress)
        }
    }

    @Test
    fun downloadFileConverterWritesTheNamedFileAndPostsItsProgress() {
        val progress = Progress()
        val file = download(progress)!!
        assertEquals(File(HttpClientManager.instance.cachePath, "plan.bin"), file)
        // the app's start has set the cache path into its cache dir
        assertTrue(file.isAbsolute)
        assertArrayEquals(body, file.readBytes())
        assertEquals(100, progress.events.last().progress)
        // Every earlier event is below 100 and carries this file's path and the plan key, so 100
        // appears once, at the end.
        assertTrue(progress.events.dropLast(1).all { it.progress in 0..99 && it.path == file.path && it.interruptName == "plan" })
    }

    @Test
    fun anInterruptedDownloadDeletesItsFileAndNeverReachesAHundred() {
        // Set before the call and cleared in finally, because the other tests download with the
        // same plan key.
        InterruptChecker.setInterrupted("plan", true)
        try {
            val progress = Progress()
            assertNull(download(progress))
            assertFalse(File(HttpClientManager.instance.cachePath, "plan.bin").exists())
            assertTrue(progress.events.none { it.progress == 100 })
        } finally {
            InterruptChecker.setInterrupted("plan", false)
        }
    }

    @Test
    fun aDownloadWithoutContentLengthPostsProgressWithinRange() {
        val progress = Progress()
        assertArrayEquals(body, download(progress) { it.stream() }!!.readBytes())
        assertEquals(100, progress.events.last().progress)
        // The chunked reply follows the same rule: only the final event reaches 100.
        assertTrue(progress.events.dropLast(1).all { it.progress in 0..99 })
    }
}
