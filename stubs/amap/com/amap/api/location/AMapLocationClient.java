package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Stand-in for the AMap SDK's location client (a device): once started it delivers a fix
// (see AMapLocation) to its listener on the main looper; once only, or every two seconds until
// stopped when the option is not a one-time location.
public class AMapLocationClient {
    /**
     * Fixed here; the AMap SDK takes the repeat from the option's interval, two seconds by
     * default.
     */
    private static final long REPEAT_INTERVAL_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, REPEAT_INTERVAL_MS);
            }
            if (listener != null) listener.onLocationChanged(AMapLocation.read());
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }
}
