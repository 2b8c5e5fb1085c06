package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK, written from the app's calls: makes map status changes.
 */
public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
