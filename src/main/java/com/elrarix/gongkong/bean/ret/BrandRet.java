/*
 * Result carrying a list of Brand in data; getData returns the stored list, or null.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.Brand;
import com.elrarix.gongkong.bean.Result;

import java.util.List;

/**
 * 品牌列表返回结果
 */
public class BrandRet extends Result {
    private List<Brand> data;

    public List<Brand> getData() {
        return data;
    }
}
