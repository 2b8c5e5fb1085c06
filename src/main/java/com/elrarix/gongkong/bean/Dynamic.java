/*
 * News item read through getters; litpic, body and timefmt can be replaced.
 */
package com.elrarix.gongkong.bean;

/**
 * 资讯，creatdate 为秒，timefmt 为本地格式化后的时间
 */
public class Dynamic {
    private int id;
    private String title;
    private String litpic;
    private String body;
    private int creatdate;
    /**
     * Null until setTimefmt is called; nothing here derives it from creatdate, so it has to be set
     * once creatdate is known.
     */
    private String timefmt;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLitpic() {
        return litpic;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getCreatdate() {
        return creatdate;
    }

    public String getTimefmt() {
        return timefmt;
    }

    public void setTimefmt(String timefmt) {
        this.timefmt = timefmt;
    }
}
