package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu map SDK, written from the app's calls: the answer to a reverse lookup,
 * which the app never asks for.
 */
public class ReverseGeoCodeResult {
}
