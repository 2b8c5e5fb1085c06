/*
 * Result carrying a single ProductPic in data rather than a list.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.ProductPic;
import com.elrarix.gongkong.bean.Result;

/**
 * 产品图片详情返回结果
 */
public class ProductPicRet extends Result {
    private ProductPic data;

    public ProductPic getData() {
        return data;
    }
}
