package com.amap.api.location;

// Stand-in for the AMap SDK's location callback: receives each fix the location client delivers.
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
