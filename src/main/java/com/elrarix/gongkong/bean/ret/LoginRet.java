/*
 * Extends Result with the logged-in mid and a token string, both read-only.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.Result;

/**
 * 登录返回结果，token 供自动登录保存
 */
public class LoginRet extends Result {
    private int mid;
    private String token;

    public int getMid() {
        return mid;
    }

    public String getToken() {
        return token;
    }
}
