package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK, written from the app's calls: the description of an overlay,
 * turned into one by BaiduMap.addOverlay.
 */
public abstract class OverlayOptions {
    abstract Overlay create();
}
