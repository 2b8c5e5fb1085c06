/*
 * Result carrying a list of Product in data; getData returns it, or null.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.bean.Result;

import java.util.List;

/**
 * 产品列表返回结果
 */
public class ProductRet extends Result {
    private List<Product> data;

    public List<Product> getData() {
        return data;
    }
}
