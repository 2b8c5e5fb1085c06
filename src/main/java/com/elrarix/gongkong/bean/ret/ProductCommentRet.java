/*
 * Result carrying Product entries under items; getItems returns the stored list, or null.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.bean.Result;

import java.util.List;

/**
 * 我评论过的产品返回结果
 */
public class ProductCommentRet extends Result {
    private List<Product> items;

    public List<Product> getItems() {
        return items;
    }
}
