/*
 * Result carrying Company entries under items; getItems returns the stored list, or null.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.Result;

import java.util.List;

/**
 * 我评论过的商家返回结果
 */
public class CompanyCommentRet extends Result {
    private List<Company> items;

    public List<Company> getItems() {
        return items;
    }
}
