/*
 * Throws BaseException when a looked-up object is null, with a message naming the entity, the
 * parameter and its value. For example, it produces "Role 不存在: id is 5".
 */
package com.norteMex.utils;

import com.norteMex.exception.BaseException;

/**
 * 验证工具
 */
public class ValidationUtil {

    public static void isNull(Object obj, String entity, String parameter, Object value) {
        if (obj == null) {
            throw new BaseException(entity + " 不存在: " + parameter + " is " + value);
        }
    }
}
