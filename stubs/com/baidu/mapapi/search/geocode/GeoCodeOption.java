package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu map SDK, written from the app's calls: the address and city to look up.
 */
public class GeoCodeOption {
    String address;
    String city;

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }
}
