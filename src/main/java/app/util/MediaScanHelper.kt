/*
 * Feeds files or folders to the system media scanner and reports each result through scanCallback.
 * On connection every path goes through scanPath, which queues files and counts them in
 * pendingScanCount. Each completion counts down, and the last one is flagged endOfScan before the
 * connection is dropped.
 */
package app.util

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import com.dorrovo.common.utils.MediaScanHelperConnection
import java.io.File

/**
 * 扫描文件夹下的多媒体文件
 */
class MediaScanHelper() : MediaScannerConnection.MediaScannerConnectionClient {
    lateinit var context: Context
    lateinit var paths: Array<String>
    //是否递归进所有子文件夹
    var recursive = false
    var scanCallback: ((path: String, uri: Uri?, endOfScan: Boolean) -> Unit)? = null

    //需要扫描的文件个数
    private var pendingScanCount = 0

    val mediaScannerConnection: MediaScannerConnection by lazy(MediaScanHelperConnection(this))

    /**
     * paths must be assigned before the connection completes. Holds the lock while it queues, so
     * no completion counts down before every scan is counted.
     */
    @Synchronized
    override fun onMediaScannerConnected() {
        paths.forEach {
            scanPath(File(it))
        }
    }

    fun scanPath(file: File) {
        // A directory with entries queues only its direct files and descends into subfolders only
        // when recursive is set; anything else, including an empty folder, is queued as one path.
        if (file.isDirectory && file.listFiles().isNotEmpty()) {
            file.listFiles().forEach { subFile ->
                if (subFile.isFile) {
                    mediaScannerConnection.scanFile(subFile.absolutePath, null)
                    pendingScanCount++
                } else if (recursive) {
                    scanPath(subFile)
                }
            }
        } else {
            pendingScanCount++
            mediaScannerConnection.scanFile(file.absolutePath, null)
        }
    }

    @Synchronized
    override fun onScanCompleted(path: String, uri: Uri?) {
        pendingScanCount--
        var endOfScan = false
        // With two queued files the count goes 1 then 0, so only the second callback sees
        // endOfScan and triggers the disconnect.
        if (pendingScanCount <= 0) {
            endOfScan = true
        }
        scanCallback?.invoke(path, uri, endOfScan)
        if (endOfScan) {
            mediaScannerConnection.disconnect()
        }
    }

}
