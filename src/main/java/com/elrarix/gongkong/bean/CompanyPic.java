/*
 * Holds one picture url with a getter and a setter.
 */
package com.elrarix.gongkong.bean;

/**
 * 商家图片
 */
public class CompanyPic {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
