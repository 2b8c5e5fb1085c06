package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK, written from the app's calls: a point of interest on the map. The
 * app only names it as the parameter of OnMapClickListener.onMapPoiClick.
 */
public class MapPoi {
}
