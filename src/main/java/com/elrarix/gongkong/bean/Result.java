/*
 * Base reply type with ret, msg and id readable only through getters; the ret classes extend it
 * with their payloads.
 */
package com.elrarix.gongkong.bean;

/**
 * 接口返回结果，ret 为 1 表示成功；保存询价/选型（savedata）时 id 为所存记录的编号
 */
public class Result {
    private int ret;
    private String msg;
    private int id;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public int getId() {
        return id;
    }
}
