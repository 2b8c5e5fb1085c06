/*
 * Industry option with a name and a selected flag that starts false; both can be read and set.
 */
package com.elrarix.gongkong.bean;

/**
 * 行业筛选项
 */
public class Industry {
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
