/*
 * Provides null-safe string checks: isEmpty treats null and "" as empty, and isNotBlank also
 * rejects whitespace-only text such as "  ".
 */
package com.norteMex.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }
}
