package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu map SDK, written from the app's calls: receives geocoding answers.
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
