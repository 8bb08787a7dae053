package com.amap.api.maps;

import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

// Stand-in for the AMap SDK's map controller (a renderer): keeps the camera, the listeners and the
// my-location layer; MapView shows the markers as child views. The layer asks an AMapLocationClient
// for a fix when it is enabled, restyled or resumed, and again every style interval after each fix.
public final class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AMapLocationClient locationClient;
    private final Runnable locate = this::restartLocation;

    LatLng target = new LatLng(0, 0);
    float zoom = 10;
    private CameraUpdate pendingUpdate;

    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private boolean paused;
    private Location myLocation;

    AMap(MapView mapView) {
        this.mapView = mapView;
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        locationClient = new AMapLocationClient(mapView.getContext());
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this::onLocationFix);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mapView.addMarkerView(marker);
        return marker;
    }

    /** Moves at once; a bounds move waits until the view has a size. */
    public void animateCamera(CameraUpdate update) {
        if (update.bounds != null && (mapView.getWidth() == 0 || mapView.getHeight() == 0)) {
            pendingUpdate = update;
            return;
        }
        pendingUpdate = null;
        if (update.bounds != null) {
            fit(update.bounds, update.padding);
        } else {
            target = update.target;
            zoom = clampZoom(update.zoom);
        }
        // Only the view is told here; the AMap SDK also animates the move and reports it to an
        // OnCameraChangeListener, which this stub lacks.
        mapView.onCameraChanged();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        restartLocation();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        restartLocation();
        mapView.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    void onSizeChanged() {
        if (pendingUpdate != null) animateCamera(pendingUpdate);
    }

    void setPaused(boolean paused) {
        this.paused = paused;
        restartLocation();
    }

    void onMapTouch(MotionEvent event) {
        if (mapTouchListener != null) mapTouchListener.onTouch(event);
    }

    /** A tap on a marker: the app's listener first; unless it consumes the tap, the info window shows. */
    void onMarkerClick(final Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null && marker.getTitle() != null && !marker.getTitle().isEmpty()) {
            TextView text = new TextView(mapView.getContext());
            String snippet = marker.getOptions().getSnippet();
            text.setText(snippet == null || snippet.isEmpty() ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.WHITE);
            text.setPadding(16, 8, 16, 8);
            window = text;
        }
        if (window != null && !window.hasOnClickListeners()) {
            window.setOnClickListener(v -> {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            });
        }
        mapView.showInfoWindow(marker, window);
    }

    /** The device position while the layer is on and shows it, else null. */
    Location shownLocation() {
        return myLocationEnabled && myLocationStyle.isMyLocationShowing() ? myLocation : null;
    }

    float screenX(LatLng p) {
        return (float) (mapView.getWidth() / 2.0 + (worldX(p.longitude) - worldX(target.longitude)) * scale());
    }

    float screenY(LatLng p) {
        return (float) (mapView.getHeight() / 2.0 + (worldY(p.latitude) - worldY(target.latitude)) * scale());
    }

    private void restartLocation() {
        handler.removeCallbacks(locate);
        locationClient.stopLocation();
        if (myLocationEnabled && !paused) locationClient.startLocation();
    }

    private void onLocationFix(AMapLocation fix) {
        if (myLocationEnabled && !paused) handler.postDelayed(locate, myLocationStyle.getInterval());
        // A failed fix ends here and never reaches the change listener; the AMap SDK also passes
        // failed fixes, with the error code in the location's extras.
        if (fix.getErrorCode() != 0) return;
        myLocation = fix;
        mapView.invalidate();
        if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(fix);
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the padding. */
    private void fit(LatLngBounds bounds, int padding) {
        double x0 = worldX(bounds.southwest.longitude);
        double x1 = worldX(bounds.northeast.longitude);
        double y0 = worldY(bounds.northeast.latitude);
        double y1 = worldY(bounds.southwest.latitude);
        double centreY = (y0 + y1) / 2;
        target = new LatLng(Math.toDegrees(Math.atan(Math.sinh(2 * Math.PI * (0.5 - centreY)))), (x0 + x1) / 2 * 360 - 180);
        double tile = 256 * mapView.getResources().getDisplayMetrics().density;
        double width = Math.max(1, mapView.getWidth() - 2 * padding);
        double height = Math.max(1, mapView.getHeight() - 2 * padding);
        double scale = Math.min(width / ((x1 - x0) * tile), height / ((y1 - y0) * tile));
        zoom = clampZoom((float) (Math.log(scale) / Math.log(2)));
    }

    private double scale() {
        return 256 * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Web Mercator: 0..1 from west to east. */
    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Web Mercator: 0..1 from north to south. */
    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
