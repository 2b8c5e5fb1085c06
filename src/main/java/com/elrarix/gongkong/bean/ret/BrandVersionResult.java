/*
 * Result carrying one version string in value, null when absent.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.Result;

/**
 * 品牌数据版本返回结果
 */
public class BrandVersionResult extends Result {
    private String value;

    public String getValue() {
        return value;
    }
}
