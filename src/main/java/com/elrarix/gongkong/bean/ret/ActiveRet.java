/*
 * Adds to Result a list of Active items in data and two int counts, currenquantity and total,
 * which default to 0.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.Active;
import com.elrarix.gongkong.bean.Result;

import java.util.List;

/**
 * 询价列表返回结果
 */
public class ActiveRet extends Result {
    private List<Active> data;
    private int currenquantity;
    private int total;

    public List<Active> getData() {
        return data;
    }

    public int getCurrenquantity() {
        return currenquantity;
    }

    public int getTotal() {
        return total;
    }
}
