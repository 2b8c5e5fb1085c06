/*
 * Plain holder for a region row with id, name and parentId, plus a selected flag that starts
 * false. parentId can be written but not read in this class.
 */
package com.elrarix.gongkong.bean;

/**
 * 地区，对应本地数据库 region 表的一行
 */
public class Area {
    private int id;
    private String name;
    private int parentId;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
