/*
 * Read-only image detail record holding uploader names, email, upload time, click count and the
 * image url string; there are no setters, and imageurl comes back unsplit.
 */
package com.elrarix.gongkong.bean;

/**
 * 产品图片详情，imageurl 为逗号分隔的图片地址，uploadtime 为秒
 */
public class ProductPic {
    private String nickname;
    private String realname;
    private String email;
    private int uploadtime;
    private int click;
    private String imageurl;

    public String getNickname() {
        return nickname;
    }

    public String getRealname() {
        return realname;
    }

    public String getEmail() {
        return email;
    }

    public int getUploadtime() {
        return uploadtime;
    }

    public int getClick() {
        return click;
    }

    public String getImageurl() {
        return imageurl;
    }
}
