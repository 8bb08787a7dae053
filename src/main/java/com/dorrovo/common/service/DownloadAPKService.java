/*
 * Downloads an APK in the background while showing a progress notification, then launches the
 * package installer. onCreate builds the target file and the notification, and onStartCommand
 * reads the download URL and FileProvider authority from the intent extras before starting a
 * DownloadTask. The task streams the response into apkFile on a worker thread through downloadApk,
 * updating one shared notification id. On the main thread it then either calls installApk or
 * cancels the notification and shows a failure toast. The fields are written in onCreate and
 * onStartCommand and read later by the task, so that order is required.
 */
package com.dorrovo.common.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.parking.yobo.R;
import app.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadAPKService extends Service {

    public NotificationManager notificationManager = null;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Named after the app label, so each download replaces the previous file at the same path.
     */
    public File apkFile;
    public String downloadUrl = "";
    /**
     * Taken from the file_provider extra; used only from Android N on, where installApk builds a
     * content URI.
     */
    public String fileProviderAuthority = "";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 格式化单位
     */
    public static String formatSize(long size) {
        // Picks a unit by range and rounds to one decimal with Math.round(x * 10) / 10: 500 gives
        // 500.0B, 1536 gives 1.5KB and 5242880 gives 5.0MB. Negative sizes and sizes at or past
        // the last bound give an empty string.
        if (size >= 0 && size < 1024) {
            double number = size;
            double result = (double) Math.round(number * 10L) / 10.0D;
            return result + "B";
        } else if (size >= 1024 && (float) size < 1048576.0F) {
            float number = size / 1024.0F;
            double result = (double) Math.round(number * 10.0F) / 10.0D;
            return result + "KB";
        } else if ((float) size >= 1048576.0F && (float) size < 1.07374182E9F) {
            float number = size / 1024.0F / 1024.0F;
            double result = (double) Math.round(number * 10.0F) / 10.0D;
            return result + "MB";
        }
        return "";
    }

    public static String formatProgress(long downloadSize, long totalSize) {
        // For example 512 of 1024 bytes gives 512.0B/1.0KB (50.0%).
        return formatSize(downloadSize) + "/" + formatSize(totalSize) + " " + formatPercent(downloadSize, totalSize);
    }

    public static String formatPercent(long downloadSize, long totalSize) {
        // A zero total skips the division and reports (0.0%).
        String result = "0.0";
        if (totalSize != 0) {
            DecimalFormat df = new DecimalFormat("0.0");
            double number = downloadSize;
            double total = totalSize;
            result = df.format(number / total * 100);
        }
        return "(" + result + "%)";
    }

    /**
     * 下载apk
     *
     * @return -2:下载异常，1:下载完成
     */
    public final int downloadApk(String downloadUrl) {
        // Starts at -2, so a non-200 response, an exception or a short body all report failure;
        // only a complete body yields 1.
        int result = -2;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        try {
            long totalSize = 0;
            long downloadSize = 0;
            int progressRate = 0;
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                if (is == null) return -2;
                // getContentLength returns -1 when no length is sent; then no progress is posted
                // and the final length check passes.
                totalSize = conn.getContentLength();//获取文件的长度
                Logger.log(apkFile.getAbsolutePath());
                // Opening with append false truncates any earlier file.
                fos = new FileOutputStream(apkFile, false);
                byte[] buffer = new byte[1024];
                int readSize;
                while ((readSize = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, readSize);
                    downloadSize += readSize;
                    // The first chunk always posts; after that a post happens only when the
                    // integer percent reaches progressRate, which rises by 5 per post. With 1000
                    // bytes total, reaching 60 bytes gives 6 >= 5, so it posts and progressRate
                    // becomes 10.
                    if (totalSize > 0 && (progressRate == 0 || (int) (downloadSize * 100 / totalSize) >= progressRate)) {
                        progressRate += 5;
                        notificationBuilder.setProgress(100, (int) ((float) downloadSize / totalSize * 100), false);
                        notificationBuilder.setContentInfo(formatProgress(downloadSize, totalSize));
                        notificationManager.notify(65536, notificationBuilder.build());
                    }
                }
                fos.flush();
                // Fewer bytes than the declared length means the stream ended early, which counts
                // as failure.
                if (totalSize > downloadSize) {
                    result = -2;
                } else {
                    result = 1;
                }
            }
        } catch (Exception e) {
            Logger.log(e);
            result = -2;
        } finally {
            // A failure while closing is only printed and does not change the result; the
            // connection is disconnected afterwards in every case.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<String, Integer, Integer> {
        @Override
        public Integer doInBackground(String... params) {
            return downloadApk(downloadUrl);
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // 1 starts the install; -2 removes the progress notification and shows a failure
            // toast. downloadApk returns no other value.
            switch (result) {
                case 1:
                    installApk();
                    break;
                case -2:
                    notificationManager.cancel(65536);
                    Toast.makeText(getApplicationContext(), "下载失败，请检查网络！！！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    public final void startDownloadTask() {
        new DownloadTask().execute();
    }

    public final void installApk() {
        Intent intentApk = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android N a content URI from the configured authority with a read grant is used;
        // earlier versions pass the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, fileProviderAuthority, apkFile);
            intentApk.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentApk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            uri = Uri.fromFile(apkFile);
            intentApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 跳转是否确认安装页需要设置MIME类型
        }
        intentApk.setDataAndType(uri, "application/vnd.android.package-archive");
        // The notification gets a tap-to-install intent, then the service stops itself, starts the
        // installer and cancels that same notification id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentApk, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentText("下载完成,请点击安装");
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(65536, notificationBuilder.build());
        stopSelf();
        startActivity(intentApk);
        notificationManager.cancel(65536);
    }

    public final String getAppName() {
        // Reads the label of this app's own package, used both as the notification title and as
        // the APK file name.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    public final void initNotification() {
        String path;
        // From Android N the file goes under the app's internal files directory; earlier versions
        // use the external storage root and throw from onCreate if it is not mounted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = getApplicationContext().getFilesDir().getAbsolutePath() + "/download/";
        } else {
            if (isExternalStorageMounted()) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/";
            } else {
                throw new RuntimeException("please get android.permission.WRITE_EXTERNAL_STORAGE！");
            }
        }
        // For example, an app labelled Demo gets download/Demo.apk under that base path.
        apkFile = new File(path + getAppName() + ".apk");
        if (apkFile.getParentFile() != null && !apkFile.getParentFile().exists()) {
            apkFile.getParentFile().mkdirs();
        }
        // Posted at once so the notification shows before any bytes arrive; every later update and
        // cancel uses id 65536 to address this same notification.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setSmallIcon(R.drawable.base_ic_launcher);
        notificationBuilder.setTicker("正在下载新版本");
        notificationBuilder.setContentTitle(getAppName());
        notificationBuilder.setContentText("正在下载,请稍后...");
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notificationBuilder.setAutoCancel(true);
        notificationManager.notify(65536, notificationBuilder.build());
    }


    public DownloadAPKService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        initNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leads to removing the placeholder notification and stopping without a
        // download.
        if (intent == null) {
            notificationManager.cancel(65536);
            stopSelf();
            return START_NOT_STICKY;
        }
        // The task reads both values from these fields, so they are set before it starts.
        downloadUrl = intent.getStringExtra("download_url_key");
        fileProviderAuthority = intent.getStringExtra("file_provider");
        startDownloadTask();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    public final boolean isExternalStorageMounted() {
        // True only when the state is exactly MEDIA_MOUNTED; any other state, including read-only,
        // counts as not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
