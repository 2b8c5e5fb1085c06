/*
 * Serializable contact record with nickname, email, face, mobile and city. Only nickname and face
 * have setters; the other fields keep whatever values the object was created with.
 */
package com.elrarix.gongkong.bean;

import java.io.Serializable;

/**
 * 商家的销售或工程师
 */
public class People implements Serializable {
    private String nickname;
    private String email;
    private String face;
    private String mobile;
    private String city;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCity() {
        return city;
    }
}
