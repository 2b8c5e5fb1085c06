package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK, written from the app's calls: the point found for an address.
 */
public class GeoCodeResult {
    private final LatLng location;

    GeoCodeResult(LatLng location) {
        this.location = location;
    }

    /** The point found, or null when nothing matched. */
    public LatLng getLocation() {
        return location;
    }
}
