/*
 * Holds one advert url, read through getUrl; it has no setter.
 */
package com.elrarix.gongkong.bean;

/**
 * 轮播广告
 */
public class Advert {
    private String url;

    public String getUrl() {
        return url;
    }
}
