/*
 * DownloadFileConverter posts this on the default EventBus after each chunk it writes, once with
 * 100 on success, and with a negative code on failure. Subscribers tell downloads apart by
 * interruptName and path.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

/**
 * 下载进度变化事件
 */
public final class DownloadProgressEvent {
    /**
     * The download's interrupt key, the file being written and its progress: 0 to 100, -1 when
     * the download failed, -2 when closing the streams failed.
     */
    public final String interruptName;
    public final String path;
    public final int progress;

    public DownloadProgressEvent(String interruptName, String path, int progress) {
        Intrinsics.checkParameterIsNotNull(interruptName, "interruptName");
        Intrinsics.checkParameterIsNotNull(path, "path");
        this.interruptName = interruptName;
        this.path = path;
        this.progress = progress;
    }

}
