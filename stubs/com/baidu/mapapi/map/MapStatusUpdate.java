package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK, written from the app's calls: a change of the map status, applied
 * by BaiduMap.setMapStatus.
 */
public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
