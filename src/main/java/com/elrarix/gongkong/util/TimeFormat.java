/*
 * Formats timestamps as text. formatDate renders a millisecond timestamp with a pattern, reusing
 * one cached SimpleDateFormat while the pattern stays the same. formatProbableDate turns a
 * second-based timestamp into a relative Chinese phrase. Once the gap reaches 360 days, it falls
 * back to a yyyy-MM-dd date through formatDate.
 */
package com.elrarix.gongkong.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**时间格式化
 * String formatProbableDate(long timeStamp)
 *相对时间格式化
 *
 * String formatDate(long timeStamp, String format)
 * 通用时间格式化
 *
 */
public class TimeFormat {

    /**
     * The pattern and formatter are static, so every caller of this class shares the one cached
     * formatter.
     */
    private static String storePattern;
    private static SimpleDateFormat simpleDateFormat;

    private static SimpleDateFormat getSimpleDateFormat(String pattern) {
        if (pattern == null)
            pattern = "yyyy-MM-dd";

        // The same pattern reuses the cached formatter, while a different one replaces it, so
        // alternating between two patterns builds a new formatter on each call.
        if (storePattern != null && storePattern.equals(pattern)) {
            return simpleDateFormat == null ? (simpleDateFormat = new SimpleDateFormat(storePattern, Locale.CHINA))
                    : simpleDateFormat;
        } else {
            storePattern = pattern;
            return simpleDateFormat = new SimpleDateFormat(storePattern, Locale.CHINA);
        }
    }

    /**
     * 时间戳转换为指定格式的时间。
     * 时间单位要求是毫秒。
     */
    public static String formatDate(long timeStamp, String format) {
        Date date = new Date(timeStamp);
        SimpleDateFormat sdform = getSimpleDateFormat(format);
        return sdform.format(date);
    }

    /**
     * 相对时间，时间戳单位为秒
     */
    public static String formatProbableDate(long timeStamp) {
        // Divided by 1000 so the current time is in seconds, like timeStamp.
        long current = (new Date()).getTime() / 1000;
        // A timestamp in the future gives a negative gap, which lands in the first branch.
        long gapSec = current - timeStamp;
        if (gapSec <= 60)
            return "刚刚";
        else if (gapSec < 3600)
            return gapSec / 60 + "分钟前";
        else if (gapSec < 3600 * 24)
            return gapSec / 3600 + "小时前";
        else if (gapSec < 3600 * 24 * 7)
            return gapSec / (3600 * 24) + "天前";
        else if (gapSec < 3600 * 24 * 30)
            return gapSec / (3600 * 24 * 7) + "周前";
        else if (gapSec < 3600 * 24 * 30 * 12)
            return gapSec / (3600 * 24 * 30) + "月前";
        else
            return formatDate(timeStamp * 1000L, "yyyy-MM-dd");
    }

}
