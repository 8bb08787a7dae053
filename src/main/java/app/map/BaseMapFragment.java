package app.map;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import app.base.BaseTabFragment;

import app.util.ScreenUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * 地图碎片基类
 */
public abstract class BaseMapFragment extends BaseTabFragment {
    /**
     * Stays null until initMapView runs with a non-null root, which is why every lifecycle forward
     * below checks it first.
     */
    public MapView mapView;
    public AMap aMap;

    /**
     * 添加标记
     *
     * @param latLng      坐标
     * @param title       标题
     * @param snippet     描述
     * @param iconResId   图标id，大于0时使用
     * @return 地图未初始化时为null
     */
    public final Marker addMarker(@NotNull LatLng latLng, @NotNull String title, @NotNull String snippet, final int iconResId) {
        // Callers must handle a null result, since no marker is added before the map exists.
        if (aMap != null) {
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            options.title(title);
            options.snippet(snippet);
            // An id of 0 or less keeps the SDK's default marker icon.
            if (iconResId > 0) {
                options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), iconResId)));
            }
            options.setFlat(true);
            return aMap.addMarker(options);
        }
        return null;
    }

    /**
     * 初始化地图控件
     *
     * @param root              根控件
     * @param savedInstanceState Bundle?
     */
    public final void initMapView(@Nullable View root, @Nullable Bundle savedInstanceState) {
        if (root != null) {
            // Each call creates a new MapView, so calling this twice adds a second map view to the
            // layout. The map view of an earlier, destroyed view is released first.
            if (mapView != null) {
                mapView.onDestroy();
            }
            mapView = new MapView(requireContext());
            ViewGroup mapContainer = getMapContainer(root);
            if (mapContainer != null) {
                mapContainer.addView(mapView);
            } else {
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).addView(mapView);
                } else {
                    // With no container and a root that is not a ViewGroup, there is nowhere to
                    // attach the map.
                    throw new RuntimeException("root must a ViewGroup!");
                }
            }
            if (mapView != null) {
                // Hands the saved bundle to the map view so it can restore what
                // onSaveInstanceState stored into it.
                mapView.onCreate(savedInstanceState);
            }
            // A later call replaces aMap with the new view's map.
            aMap = mapView != null ? mapView.getMap() : null;
            if (mapView != null) {
                mapView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取地图容器，返回null时地图添加到root
     */
    public abstract ViewGroup getMapContainer(@NotNull View root);

    /**
     * 地图移动中心
     *
     * @param position 坐标
     * @param zoom     缩放值
     */
    public final void animateToLatLng(@NotNull LatLng position, int zoom) {
        if (aMap != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
        }
    }

    /**
     * 缩放指定的点都完全展示
     * @param latLngList 坐标列表
     * @param padding 屏幕边距，默认 50dp
     */
    public final void moveCenter(@NotNull List<LatLng> latLngList, final int padding) {
        // The bounds grow to cover every point; padding is in pixels between those bounds and the
        // view edge.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : latLngList) {
            builder.include(latLng);
        }
        if (aMap != null) {
            LatLngBounds latLngBounds = builder.build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
        }
    }

    /**
     * 缩放指定的点都完全展示，屏幕边距 50dp
     * @param latLngList 坐标列表
     */
    public final void moveCenter(@NotNull List<LatLng> latLngList) {
        // 50dp becomes pixels at the current density, e.g. 150 px at density 3.0.
        moveCenter(latLngList, ScreenUtils.INSTANCE.dpToPx(50.0F));
    }

    public final AMap getAMap() {
        return aMap;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The map is attached only if the base class returned a non-null root.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        initMapView(root, savedInstanceState);
        return root;
    }

    @Override
    public void onDestroy() {
        // The map view is released in onDestroy, not onDestroyView, so it outlives the view
        // hierarchy until then, or until initMapView replaces it for a new view.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onViewDestroyed();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // Map state is written into the same bundle the fragment saves, and is read back
            // through initMapView.
            mapView.onSaveInstanceState(outState);
        }
    }

}
