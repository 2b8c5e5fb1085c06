/*
 * Read-only comment record in which only face can be replaced. time is an int, so it holds seconds
 * up to 2147483647.
 */
package com.elrarix.gongkong.bean;

/**
 * 一条评论，time 为秒
 */
public class Comment2 {
    private String nickname;
    private String face;
    private String content;
    private int time;

    public String getNickname() {
        return nickname;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }
}
