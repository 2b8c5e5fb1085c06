/*
 * Holds one keyword, readable only through getKeyword.
 */
package com.elrarix.gongkong.bean;

/**
 * 热门搜索词
 */
public class HotWord {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
