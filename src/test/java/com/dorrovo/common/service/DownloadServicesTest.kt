/*
 * Runs DownloadAPKService and SystemDownloadService under Robolectric against a JDK HttpServer on
 * a loopback port picked afresh for each test. Each test starts a service with its extras, then
 * waitFor idles the main looper until an activity start or a toast appears. assertOpensApk checks
 * that the started intent views the downloaded file through the FileProvider authority and that
 * the file holds the served bytes. The server's routes give a sized body, a chunked body and a
 * body cut short, and any other path gets the server's 404. SystemDownloadService is driven by
 * hand, since DownloadManager here is a shadow that never fetches anything.
 */
package com.dorrovo.common.service

import android.app.DownloadManager
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.core.content.FileProvider
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL

/**
 * Both services against a file served on loopback. The installer hand-on is the started
 * ACTION_VIEW intent with the FileProvider URI.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadServicesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Bytes count 0 to 250 and wrap, so byte 251 is 0 again; a truncated or shifted copy fails
     * assertArrayEquals.
     */
    private val apk = ByteArray(5000) { (it % 251).toByte() }
    /**
     * Created before each test and stopped after it.
     */
    private lateinit var server: HttpServer

    @Before
    fun serve() {
        // FileProvider keeps its roots by authority across tests, and each test has its own dirs
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Port 0 lets the system choose a free port, read back through server.address in url.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/app.apk") { exchange ->
            exchange.sendResponseHeaders(200, apk.size.toLong())
            exchange.responseBody.use { it.write(apk) }
        }
        // no length: the body comes chunked
        server.createContext("/chunked.apk") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(apk) }
        }
        // the connection drops after 2000 of the 5000 bytes the header declares
        server.createContext("/cut.apk") { exchange ->
            exchange.sendResponseHeaders(200, apk.size.toLong())
            // flush pushes the 2000 bytes out before the throw, so the client reads a short body
            // rather than nothing.
            exchange.responseBody.apply { write(apk, 0, 2000); flush() }
            // Throwing leaves the exchange unfinished, so the client receives 2000 of the 5000
            // declared bytes.
            throw java.io.IOException("connection dropped")
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * Idles the main looper before each check so a toast or activity start the service posted
     * there has run, returns the first non-null value of block, and after ten seconds throws
     * IllegalStateException from check.
     */
    private fun <T> waitFor(block: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            block()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun assertOpensApk(started: Intent, file: File) {
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("application/vnd.android.package-archive", started.type)
        // getUriForFile also throws IllegalArgumentException for a file outside the provider's
        // configured roots, so this line checks where the file was saved.
        assertEquals(FileProvider.getUriForFile(app, "com.dorrovo.common.fileProvider", file), started.data)
        assertArrayEquals(apk, file.readBytes())
    }

    /**
     * Sets the URL and provider authority under the extra keys the service reads, then runs
     * onCreate and one onStartCommand with start id 1; the result has to be waited for.
     */
    private fun startApkDownload(path: String): DownloadAPKService {
        val intent = Intent(app, DownloadAPKService::class.java)
            .putExtra("download_url_key", url(path))
            .putExtra("file_provider", "com.dorrovo.common.fileProvider")
        return Robolectric.buildService(DownloadAPKService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun downloadApkServiceHandsTheDownloadToTheInstaller() {
        val service = startApkDownload("/app.apk")
        // nextStartedActivity stays null until the installer intent is started, so waitFor keeps
        // polling until then.
        assertOpensApk(waitFor { shadowOf(app).nextStartedActivity }, service.apkFile)
    }

    @Test
    fun downloadApkServiceHandsAChunkedDownloadToTheInstaller() {
        val service = startApkDownload("/chunked.apk")
        // The same outcome with no Content-Length, the body arriving chunked.
        assertOpensApk(waitFor { shadowOf(app).nextStartedActivity }, service.apkFile)
    }

    @Test
    fun downloadApkServiceToastsAFailedDownload() {
        // No context serves this path, so the server answers 404.
        startApkDownload("/missing.apk")
        assertEquals("下载失败，请检查网络！！！", waitFor { ShadowToast.getTextOfLatestToast() })
        // A failed download starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun downloadApkServiceToastsADownloadCutShort() {
        startApkDownload("/cut.apk")
        // A body shorter than its declared length fails the same way as a 404.
        assertEquals("下载失败，请检查网络！！！", waitFor { ShadowToast.getTextOfLatestToast() })
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun bothServicesStopWhenTheSystemRestartsThemWithoutAnIntent() {
        // A null intent is what onStartCommand gets when the system restarts a service; each
        // service must return START_NOT_STICKY and stop itself.
        val apkController = Robolectric.buildService(DownloadAPKService::class.java).create()
        assertEquals(Service.START_NOT_STICKY, apkController.get().onStartCommand(null, 0, 1))
        assertTrue(shadowOf(apkController.get()).isStoppedBySelf)
        // No notification stays posted for a download that never began.
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        val systemController = Robolectric.buildService(SystemDownloadService::class.java).create()
        assertEquals(Service.START_NOT_STICKY, systemController.get().onStartCommand(null, 0, 1))
        assertTrue(shadowOf(systemController.get()).isStoppedBySelf)
        systemController.destroy()
    }

    @Test
    fun systemDownloadServiceOpensTheFileOnceDownloadManagerFinished() {
        // as on a device, the public Download folder lies under the external storage root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // This service reads the URL from apk_url, a different key from DownloadAPKService's.
        val intent = Intent(app, SystemDownloadService::class.java).putExtra("apk_url", url("/app.apk"))
        val controller = Robolectric.buildService(SystemDownloadService::class.java, intent).create().startCommand(0, 1)
        val service = controller.get()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // downloadId leads to the enqueued request, whose URI must be the served URL.
        val request = shadowOf(downloads.getRequest(service.downloadId))
        assertEquals(url("/app.apk"), request.uri.toString())
        // DownloadManager is a shadow here: the test fetches the file to the request's destination
        val file = File(request.destination.path!!).apply { parentFile!!.mkdirs() }
        file.writeBytes(URL(url("/app.apk")).readBytes())
        val complete = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, service.downloadId)
        // A completion broadcast for this id with a failed status must open nothing.
        request.status = DownloadManager.STATUS_FAILED
        app.sendBroadcast(complete)
        // Idling delivers the broadcast to the service's receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(complete)
        shadowOf(Looper.getMainLooper()).idle()
        assertOpensApk(shadowOf(app).nextStartedActivity, file)
        // the stopped service ends; a second download opens its file once
        controller.destroy()
        // The same intent with start id 2 gives a second service with its own downloadId.
        val second = Robolectric.buildService(SystemDownloadService::class.java, intent).create().startCommand(0, 2).get()
        // as the first file is still there, DownloadManager saves the second under a suffixed name
        val suffixed = File(file.parentFile, "${file.nameWithoutExtension}-1.apk").apply { writeBytes(apk) }
        // Setting the private mDestinationUri of the platform request moves the shadow's
        // destination to the suffixed file, so opening that file shows the service uses the saved
        // path, not the name it asked for.
        ReflectionHelpers.setField(downloads.getRequest(second.downloadId), "mDestinationUri", Uri.fromFile(suffixed))
        shadowOf(downloads.getRequest(second.downloadId)).status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, second.downloadId))
        shadowOf(Looper.getMainLooper()).idle()
        assertOpensApk(shadowOf(app).nextStartedActivity, suffixed)
        // A second null shows the destroyed first service did not also act on this broadcast.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
