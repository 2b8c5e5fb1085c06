/*
 * Holds a latitude and a lontitude as doubles; a new Location reads 0.0, 0.0 until both setters
 * are called.
 */
package com.elrarix.gongkong.bean;

/**
 * 位置（纬度、经度）
 */
public class Location {
    private double latitude;
    private double lontitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLontitude() {
        return lontitude;
    }

    public void setLontitude(double lontitude) {
        this.lontitude = lontitude;
    }
}
