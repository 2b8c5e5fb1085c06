/*
 * Wraps a single brand id, readable only through getId.
 */
package com.elrarix.gongkong.bean;

/**
 * 品牌编号
 */
public class BrandId {
    private int id;

    public int getId() {
        return id;
    }
}
