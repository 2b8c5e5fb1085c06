/*
 * Converts Chinese characters to Hanyu Pinyin without tone marks using pinyin4j. getCharPinyin
 * handles a single character. getStringPinyin walks a string, replacing each character that has a
 * reading and copying every other character unchanged.
 */
package com.elrarix.gongkong.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * pinyin 工具
 */
public class Pinyin {
    private HanyuPinyinOutputFormat format =null;
    /**
     * This scratch field is overwritten by each getCharPinyin call, so one instance's calls share
     * it.
     */
    private String[] pinyin;

    public Pinyin() {
        format=new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /*
    汉字转换为汉语拼音，非汉字返回null
     */
    public String getCharPinyin(char c){
        pinyin = null;
        try {
            pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }
        // For a character with several readings, only the first listed reading is kept. Null comes
        // back when pinyin4j gives no array, as with Latin letters or digits.
        return pinyin != null ? pinyin[0] :null;
    }

    /**
     * 将字符串中的中文转化为拼音,其他字符不变
     */
    public String getStringPinyin(String input){
        if(input==null){
            // Null input yields "#" rather than null or an empty string.
            return "#";
        }
        StringBuffer tempPinyin=new StringBuffer();

        // Works one char at a time, e.g. "中a" becomes "zhonga" because the letter has no reading
        // and is copied as is.
        for (int i = 0; i < input.length(); i++) {
            String tempString = getCharPinyin(input.charAt(i));
            if (tempString == null) {
                tempPinyin.append(input.charAt(i));
            }else{
                tempPinyin.append(tempString);
            }
        }

        return tempPinyin.toString();
    }

}
