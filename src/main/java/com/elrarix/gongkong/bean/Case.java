/*
 * Serializable case record with id, title, image and detail; only image has a setter, and the rest
 * are read-only here.
 */
package com.elrarix.gongkong.bean;

import java.io.Serializable;

/**
 * 工程案例
 */
public class Case implements Serializable {
    private int id;
    private String title;
    private String image;
    private String detail;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDetail() {
        return detail;
    }
}
