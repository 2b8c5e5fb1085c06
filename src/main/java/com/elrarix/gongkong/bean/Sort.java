/*
 * Sort option holding a display name, the letter value and a selected flag that starts false; all
 * three have getters and setters.
 */
package com.elrarix.gongkong.bean;

/**
 * 排序方式，letter 为提交给服务器的排序字段
 */
public class Sort {
    private String name;
    private String letter;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
