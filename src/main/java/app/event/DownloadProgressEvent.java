package app.event;

import f.v.c.Intrinsics;

/**
 * 下载进度变化事件
 */
public final class DownloadProgressEvent {
    public DownloadProgressEvent(String paramString1, String paramString2, int paramInt) {
        Intrinsics.b(paramString1, "interruptName");
        Intrinsics.b(paramString2, "path");
    }

}
