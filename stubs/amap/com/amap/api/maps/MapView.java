package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

// Stand-in for the AMap SDK's map view (a renderer): a plain land-coloured view with a blue dot for
// the device's position and, for each marker, a child ImageView (its icon, or a red dot) tagged with
// its Marker; a click on that child is a tap on the marker. The info window is a child view too.
public class MapView extends FrameLayout {
    private static final String KEY_LAT = "amap.camera.lat";
    private static final String KEY_LNG = "amap.camera.lng";
    private static final String KEY_ZOOM = "amap.camera.zoom";

    private final AMap map;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoWindow;
    private Marker infoWindowMarker;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFE8E4D8);
        setWillNotDraw(false);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera that onSaveInstanceState wrote. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            LatLng target = new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble(KEY_LAT, map.target.latitude);
        outState.putDouble(KEY_LNG, map.target.longitude);
        outState.putFloat(KEY_ZOOM, map.zoom);
    }

    public void onResume() {
        map.setPaused(false);
    }

    public void onPause() {
        map.setPaused(true);
    }

    public void onDestroy() {
        map.setPaused(true);
        removeAllViews();
        infoWindow = null;
        infoWindowMarker = null;
    }

    void addMarkerView(final Marker marker) {
        ImageView view = new ImageView(getContext());
        BitmapDescriptor icon = marker.getOptions().getIcon();
        if (icon != null && icon.getBitmap() != null) {
            view.setImageBitmap(icon.getBitmap());
        } else {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            int size = dp(16);
            dot.setIntrinsicWidth(size);
            dot.setIntrinsicHeight(size);
            dot.getPaint().setColor(0xFFE53935);
            view.setImageDrawable(dot);
        }
        view.setTag(marker);
        view.setContentDescription(marker.getTitle());
        view.setOnClickListener(v -> map.onMarkerClick(marker));
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void showInfoWindow(Marker marker, View window) {
        hideInfoWindow();
        if (window == null) return;
        infoWindow = window;
        infoWindowMarker = marker;
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void onCameraChanged() {
        requestLayout();
        invalidate();
    }

    private void hideInfoWindow() {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = null;
        infoWindowMarker = null;
    }

    /** Marker views stand with their bottom centre on the marker's point, the info window above. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Marker marker = child == infoWindow ? infoWindowMarker
                    : child.getTag() instanceof Marker ? (Marker) child.getTag() : null;
            if (marker == null) continue;
            int x = Math.round(map.screenX(marker.getPosition()));
            int y = Math.round(map.screenY(marker.getPosition()));
            if (child == infoWindow) {
                View markerView = findViewWithTag(marker);
                if (markerView != null) y -= markerView.getMeasuredHeight();
            }
            int width = child.getMeasuredWidth();
            child.layout(x - width / 2, y - child.getMeasuredHeight(), x - width / 2 + width, y);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onSizeChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Location location = map.shownLocation();
        if (location == null) return;
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        float x = map.screenX(position);
        float y = map.screenY(position);
        dotPaint.setColor(Color.WHITE);
        // The dot has a fixed size here; the AMap SDK's my-location layer also draws an accuracy
        // circle sized by the fix.
        canvas.drawCircle(x, y, dp(9), dotPaint);
        dotPaint.setColor(0xFF1E88E5);
        canvas.drawCircle(x, y, dp(7), dotPaint);
    }

    /** Every touch reaches the app's map touch listener first. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        map.onMapTouch(event);
        return super.dispatchTouchEvent(event);
    }

    /** A tap on the map itself, not on a marker or the info window, closes the info window. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) hideInfoWindow();
        return true;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
