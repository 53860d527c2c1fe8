// Stand-in for the Baidu map SDK (not served): the state of one map view: type (normal only),
// status and overlays. Safe to call from any thread; the view is redrawn afterwards.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private MapStatus status = new MapStatus.Builder().build();
    private OnMapClickListener clickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    BaiduMap(MapView view) {
        this.view = view;
    }

    public synchronized void setMapType(int mapType) {
        // The type is stored but never read, so unlike the Baidu map the drawing looks the same
        // for every type.
        this.mapType = mapType;
        view.postInvalidate();
    }

    public synchronized void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        view.postInvalidate();
    }

    public synchronized void addOverlay(OverlayOptions options) {
        overlays.add(options);
        view.postInvalidate();
    }

    public synchronized void clear() {
        overlays.clear();
        view.postInvalidate();
    }

    public synchronized void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    synchronized OnMapClickListener clickListener() {
        return clickListener;
    }

    synchronized MapStatus status() {
        return status;
    }

    synchronized List<OverlayOptions> overlays() {
        return new ArrayList<>(overlays);
    }
}
