/*
 * Holds the user's mid, with a getter and a setter.
 */
package com.elrarix.gongkong.bean;

/**
 * 已登录的用户
 */
public class User {
    private int mid;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }
}
