/*
 * Orders brands by pinyin name, ignoring case. Every brand whose sort letter is "#" goes after all
 * the others, and such brands count as equal among themselves.
 */
package com.elrarix.gongkong.util;

import com.elrarix.gongkong.bean.Brand;

import java.util.Comparator;

/**pingyin 比较
 */
public class PinyinComparator implements Comparator<Brand> {
    @Override
    public int compare(Brand lhs, Brand rhs) {
        if (lhs.getSortLetter().equals("#")){
            return rhs.getSortLetter().equals("#") ? 0 : 1;
        }else if(rhs.getSortLetter().equals("#")){
            return -1;
        }
        return lhs.getPinyinName().compareToIgnoreCase(rhs.getPinyinName());
    }
}
