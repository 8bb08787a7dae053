package com.amap.api.maps.model;

import android.graphics.Bitmap;

// Stand-in for the AMap SDK's marker icon: holds the bitmap the map view shows for a marker.
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
