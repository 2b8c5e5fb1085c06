/*
 * Result carrying a list of Advert in data; getData returns null when none was set.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.Advert;
import com.elrarix.gongkong.bean.Result;

import java.util.List;

/**
 * 轮播广告返回结果
 */
public class AdvertRet extends Result {
    private List<Advert> data;

    public List<Advert> getData() {
        return data;
    }
}
