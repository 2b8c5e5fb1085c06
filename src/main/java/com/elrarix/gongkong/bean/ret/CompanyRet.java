/*
 * Result carrying a list of Company in data; getData returns it, or null.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.Result;

import java.util.List;

/**
 * 商家列表返回结果
 */
public class CompanyRet extends Result {
    private List<Company> data;

    public List<Company> getData() {
        return data;
    }
}
