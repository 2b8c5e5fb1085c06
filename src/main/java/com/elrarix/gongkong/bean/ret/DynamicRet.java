/*
 * Result carrying Dynamic news items under items; getItems returns them, or null.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.Dynamic;
import com.elrarix.gongkong.bean.Result;

import java.util.List;

/**
 * 资讯列表返回结果
 */
public class DynamicRet extends Result {
    private List<Dynamic> items;

    public List<Dynamic> getItems() {
        return items;
    }
}
