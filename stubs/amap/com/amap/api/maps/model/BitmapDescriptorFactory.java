package com.amap.api.maps.model;

import android.graphics.Bitmap;

// Stand-in for the AMap SDK's icon factory: wraps a bitmap as a marker icon.
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
