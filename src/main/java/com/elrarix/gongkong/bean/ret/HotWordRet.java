/*
 * Result carrying a list of HotWord in data; getData returns it, or null.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.HotWord;
import com.elrarix.gongkong.bean.Result;

import java.util.List;

/**
 * 热门搜索词返回结果
 */
public class HotWordRet extends Result {
    private List<HotWord> data;

    public List<HotWord> getData() {
        return data;
    }
}
