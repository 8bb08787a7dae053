/*
 * Hands an APK download to the system DownloadManager and opens the file once it completes.
 * onStartCommand reads the apk_url extra and calls startDownload, which enqueues a request into
 * the public Downloads directory under the app name, stores the returned id and registers
 * downloadReceiver for completion broadcasts. Each broadcast makes queryDownloadStatus look up
 * that stored id and, on success, open the file through openApk, which then stops the service. The
 * downloadManager field also shows whether the receiver was registered, so onDestroy unregisters
 * only then.
 */
package com.dorrovo.common.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.parking.yobo.R;
import app.log.Logger;

import java.io.File;

public class SystemDownloadService extends Service {
    /**
     * The broadcast's own download id is not read; the id stored by the latest startDownload is
     * always queried.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            queryDownloadStatus();

        }

    };
    public final String getMimeType(File file) {
        String mimeType;
        String fileName = file.getName();
        MimeTypeMap map = MimeTypeMap.getSingleton();
        // Takes the text after the last dot, lowercased, so app.APK gives apk and a name with no
        // dot uses the whole name; the result is null when MimeTypeMap has no entry.
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        mimeType = map.getMimeTypeFromExtension(extension);
        return mimeType;
    }
    public void openApk(File appFileSource) {
        // A missing file ends silently without stopping the service.
        if (!appFileSource.exists()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android N a content URI from a fixed FileProvider authority with a read grant is
        // used; earlier versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.dorrovo.common.fileProvider", appFileSource);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(appFileSource);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(uri, getMimeType(appFileSource));
        // The activity is started from the application context, outside any activity task, so this
        // flag is added on both branches.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 此句很重要
        getApplicationContext().startActivity(intent);
        stopSelf();
    }


    public final void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        // Filters on the single id saved by startDownload; when no row comes back nothing happens.
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_FAILED:
                    Logger.log(">>>下载失败");
                    break;
                case DownloadManager.STATUS_PAUSED:
                    Logger.log(">>>下载暂停");
                case DownloadManager.STATUS_PENDING:
                    Logger.log(">>>下载延迟");
                case DownloadManager.STATUS_RUNNING:
                    Logger.log(">>>正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Logger.log(">>>下载完成");
                    // The local URI column holds a file URI whose path becomes the File passed to
                    // openApk.
                    File appFile = new File(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
                    openApk(appFile);
                    break;
            }
        }
    }
    /**
     * Null until startDownload runs, which is how onDestroy knows the receiver was registered.
     */
    public DownloadManager downloadManager;
    public long downloadId;

    public final void startDownload(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        // 设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's extension and may be null when no mapping exists.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        // 在通知栏中显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        // Saved in the public Downloads directory under the given name, here the app_name string
        // plus .apk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadManager = (DownloadManager) getApplicationContext()
                .getSystemService(DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
        // Registered on the application context, so onDestroy unregisters it from that same
        // context.
        getApplicationContext().registerReceiver(downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadManager != null) getApplicationContext().unregisterReceiver(downloadReceiver);
        stopSelf();
    }

    public SystemDownloadService() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The apk_url extra goes straight to startDownload without a check.
        String url = intent.getStringExtra("apk_url");
        startDownload(url, getString(R.string.app_name) + ".apk");
        return super.onStartCommand(intent, flags, startId);
    }
}
