package com.amap.api.maps.model;

// Stand-in for the AMap SDK's my-location style: whether the map shows the device's position and
// how often (ms) it asks the location device for a new fix.
public final class MyLocationStyle {
    /** Show the device's position as a dot; the camera is left where it is. */
    public static final int LOCATION_TYPE_SHOW = 0;

    private boolean showMyLocation = true;
    private long interval = 1000;

    /** LOCATION_TYPE_SHOW is the only type there is, so there is nothing to keep. */
    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }

    public long getInterval() {
        return interval;
    }
}
