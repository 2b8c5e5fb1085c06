/*
 * Formats a price for display: whole values print with no decimal point, and others keep at most
 * two decimals.
 */
package com.elrarix.gongkong.util;

import java.text.DecimalFormat;

/**
 * 价格格式处理
 */
public class DoubleTrans {

    public static String trans(double d) {
        String price;
        if (d%1 == 0) {//判断是否是整数
            price = String.valueOf((long) d);
        }else{//小数点后,取两位
            // The pattern "#.##" drops trailing zeros and rounds, e.g. 3.5 gives "3.5" and 2.456
            // gives "2.46".
            DecimalFormat df=new DecimalFormat("#.##");
            price= df.format(d);
        }

        return  price;

    }
}
