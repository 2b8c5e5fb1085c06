/*
 * Extends Result with one fileurl string, null when absent.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.Result;

/**
 * 上传图片返回结果，fileurl 为图片地址
 */
public class UploadRet extends Result {
    private String fileurl;

    public String getFileurl() {
        return fileurl;
    }
}
