/*
 * Holds one search history row: id, value, uptime as a long and type as an int. uptime and type
 * can only be written in this class.
 */
package com.elrarix.gongkong.bean;

/**
 * 搜索历史，对应本地数据库 search_history 表的一行
 */
public class History {
    private int id;
    private String value;
    private long uptime;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public void setType(int type) {
        this.type = type;
    }
}
