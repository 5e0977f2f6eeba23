/*
 * Builds an initials string by taking the first letter of the first pinyin reading of each
 * character. Characters with no reading, such as digits, are copied unchanged.
 */
package com.norteMex.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字拼音工具
 */
public class ChinesePinyinUtil {

    /**
     * 取每个汉字拼音的首字母，其他字符原样保留
     */
    public static String getPinYinHeadChar(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            // A character with several readings uses only the first one that pinyin4j returns.
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
        }
        return sb.toString();
    }
}
