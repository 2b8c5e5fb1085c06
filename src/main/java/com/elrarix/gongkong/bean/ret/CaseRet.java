/*
 * Result carrying a list of Serializable Case records in data, or null.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.Case;
import com.elrarix.gongkong.bean.Result;

import java.util.List;

/**
 * 案例列表返回结果
 */
public class CaseRet extends Result {
    private List<Case> data;

    public List<Case> getData() {
        return data;
    }
}
