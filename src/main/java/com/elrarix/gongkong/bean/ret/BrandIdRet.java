/*
 * Result carrying BrandId entries under the field item rather than data; the field is null when
 * absent.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.BrandId;
import com.elrarix.gongkong.bean.Result;

import java.util.List;

/**
 * 品牌编号返回结果
 */
public class BrandIdRet extends Result {
    private List<BrandId> item;

    public List<BrandId> getItem() {
        return item;
    }
}
