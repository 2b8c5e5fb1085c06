/*
 * Holds a tag description and an int sort value, both read-only.
 */
package com.elrarix.gongkong.bean;

/**
 * 商家标签
 */
public class Tag {
    private String tagdescription;
    private int sort;

    public String getTagdescription() {
        return tagdescription;
    }

    public int getSort() {
        return sort;
    }
}
