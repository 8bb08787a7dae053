package com.common.core.notice;

/**
 * Keeps when the notices were last refreshed, so the home screen asks for a refresh at most once
 * a minute, and the error of the last refresh (null while none failed).
 */
public final class NoticeHelper {
    private static final NoticeHelper INSTANCE = new NoticeHelper();
    private static final long REFRESH_INTERVAL = 60 * 1000L;

    private long lastRefresh;
    private String error;

    public static NoticeHelper getInstance() {
        return INSTANCE;
    }

    public String getError() {
        return error;
    }

    public boolean needsRefresh() {
        return System.currentTimeMillis() - lastRefresh >= REFRESH_INTERVAL;
    }

    public void refresh() {
        lastRefresh = System.currentTimeMillis();
        error = null;
    }
}
