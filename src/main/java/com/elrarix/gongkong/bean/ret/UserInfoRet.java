/*
 * Result carrying UserInfo entries under items; getItems returns them, or null.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.bean.UserInfo;

import java.util.List;

/**
 * 用户列表返回结果
 */
public class UserInfoRet extends Result {
    private List<UserInfo> items;

    public List<UserInfo> getItems() {
        return items;
    }
}
