package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK, written from the app's calls: a marker image, kept as the resource
 * id it was made from.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
