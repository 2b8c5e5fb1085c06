/*
 * Result carrying Comment2 entries under items rather than data; getItems returns null when
 * absent.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.Comment2;
import com.elrarix.gongkong.bean.Result;

import java.util.List;

/**
 * 评论列表返回结果
 */
public class CommentRet extends Result {
    private List<Comment2> items;

    public List<Comment2> getItems() {
        return items;
    }
}
