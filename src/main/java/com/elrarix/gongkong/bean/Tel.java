/*
 * Holds a phone number string and its city, both read-only.
 */
package com.elrarix.gongkong.bean;

/**
 * 商家电话
 */
public class Tel {
    private String tel;
    private String city;

    public String getTel() {
        return tel;
    }

    public String getCity() {
        return city;
    }
}
