/*
 * Retrofit response converter that streams a response body into a file under the client's cache
 * path. It returns that File, or null when the download was interrupted or failed. Progress is
 * posted as a DownloadProgressEvent after every chunk. Between chunks the interrupt key is
 * checked, and a positive check stops the copy and deletes the partial file. The file name and
 * interrupt key come from the DownloadFile annotation on the service method.
 */
package app.net;

import android.text.TextUtils;

import app.event.DownloadProgressEvent;
import app.util.HttpClientManager;
import app.log.Logger;
import app.util.interrupt.InterruptChecker;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Converter;

public final class DownloadFileConverter implements Converter<ResponseBody, File> {

    public String interruptKey;

    public String fileName;

    /**
     * Without a DownloadFile annotation both fields stay null, and the file is named by timestamp.
     */
    public DownloadFileConverter(Annotation[] annotations) {
        Intrinsics.checkParameterIsNotNull(annotations, "annotations");
        int length = annotations.length;
        int i = 0;
        while (i < length) {
            Annotation annotation = annotations[i];
            if (annotation instanceof DownloadFile) {
                fileName = ((DownloadFile) annotation).fileName();
                interruptKey = ((DownloadFile) annotation).interruptKey();
            }
            i++;
        }

    }

    public final void postProgress(String interruptKey, String path, int progress) {
        EventBus.getDefault().post(new DownloadProgressEvent(interruptKey, path, progress));


    }

    public final boolean isInterrupted(String key) {
        return InterruptChecker.isInterrupted(key);
    }

    @Override
    public File convert(ResponseBody value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        MediaType mediaType = value.contentType();
        String subtype = mediaType != null ? mediaType.subtype() : null;

        String path;
        // Example: with no fileName and a content type of application/pdf, the file becomes
        // <cache>/<millis>.pdf. A given fileName is used as it is, so FileOutputStream truncates
        // and overwrites an existing file of that name.
        if (TextUtils.isEmpty(fileName)) {
            path = HttpClientManager.instance.getCachePath() + File.separator + System.currentTimeMillis() + '.' + subtype;
        } else {
            path = HttpClientManager.instance.getCachePath() + File.separator + fileName;
        }


        File file = new File(path);

        InputStream is = null;

        FileOutputStream fos = null;

        File downloaded = null;

        try {
            long sum = 0L;

            long total = value.contentLength();

            is = value.byteStream();

            if (file.getParentFile() == null || !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            fos = new FileOutputStream(file);

            byte[] buf = new byte[1024 * 4];

            int len = 0;

            len = is.read(buf);
            boolean canceled = isInterrupted(interruptKey);

            while (len != -1) {
                canceled = isInterrupted(interruptKey);
                if (canceled) {
                    break;
                }

                fos.write(buf, 0, len);
                sum += len;
                // Without a content length (-1) the progress stays 0 until the end.
                int progress = total > 0 ? (int) ((100 * sum) / total) : 0;

                Logger.log("--->" + progress);

                // Capped at 99 so that 100 is posted only after the whole body has been written
                // and flushed. Example: total 8192 and sum 4096 give 100*4096/8192 = 50.
                if (progress >= 99) {
                    progress = 99;
                }
                postProgress(interruptKey, path, progress);
                len = is.read(buf);
            }

            // An interrupted copy leaves the result null and deletes the partial file without
            // posting a final progress value.
            if (canceled) {
                //删除下载的文件
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            } else {
                fos.flush();
                postProgress(interruptKey, path, 100);
                downloaded = file;
            }
        } catch (Exception e) {
            // Any failure while reading or writing deletes the file, posts -1 and leaves the
            // result null.
            Logger.log(e);
            file.delete();
            postProgress(interruptKey, path, -1);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                value.close();
            } catch (Exception e) {
                // A failing close deletes the file, posts -2 and returns null from finally, which
                // replaces even a successful result.
                Logger.log(e);
                file.delete();
                postProgress(interruptKey, path, -2);
                return null;
            }
        }

        return downloaded;
    }
}
