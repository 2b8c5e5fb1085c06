package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Stand-in for the Baidu map SDK, written from the app's calls: the map view of a layout. It draws
 * no map and holds no children; its BaiduMap keeps what the app puts on the map.
 */
public class MapView extends ViewGroup {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** No zoom controls are drawn here, so there is nothing to show or hide. */
    public void showZoomControls(boolean show) {
    }

    /** No map is drawn here, so there is no drawing to start again. */
    public void onResume() {
    }

    /** No map is drawn here, so there is no drawing to stop. */
    public void onPause() {
    }

    /** Releases what the map holds: its overlays, its info window and its listeners. */
    public void onDestroy() {
        map.clear();
        map.setOnMarkerClickListener(null);
        map.setOnMapClickListener(null);
        map.setOnMapStatusChangeListener(null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
