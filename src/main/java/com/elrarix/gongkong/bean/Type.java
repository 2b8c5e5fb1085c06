/*
 * Category option with a name and a selected flag that starts false; TypeAdapter reads both to
 * draw its rows.
 */
package com.elrarix.gongkong.bean;

/**
 * 产品分类
 */
public class Type {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
