package com.amap.api.location;

import android.location.Location;

// Stand-in for the AMap SDK's location fix. The position is the device setting that a run or a test
// gives in the system properties amap.location.lat, amap.location.lng (and amap.location.address);
// with none, the fix is an error (errorCode non-zero), as from a device that has no fix.
public class AMapLocation extends Location {
    static final int ERROR_NO_FIX = 1;

    /**
     * Only this and the address are added to Location here; the AMap SDK's fix also offers
     * getErrorInfo, getCity and more.
     */
    private int errorCode;
    private String address = "";

    AMapLocation() {
        super("amap");
    }

    /** Reads the device setting now, so a changed setting shows in the next fix. */
    static AMapLocation read() {
        AMapLocation location = new AMapLocation();
        location.setTime(System.currentTimeMillis());
        String lat = System.getProperty("amap.location.lat");
        String lng = System.getProperty("amap.location.lng");
        try {
            if (lat == null || lng == null) throw new NumberFormatException("no fix");
            location.setLatitude(Double.parseDouble(lat.trim()));
            location.setLongitude(Double.parseDouble(lng.trim()));
            location.address = System.getProperty("amap.location.address", "");
        } catch (NumberFormatException e) {
            location.errorCode = ERROR_NO_FIX;
        }
        return location;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }
}
