/*
 * Turns a bean's properties into a map keyed by property name, using Hutool's BeanUtil.
 */
package com.norteMex.utils;

import cn.hutool.core.bean.BeanUtil;

import java.util.Map;

/**
 * 实体转Map
 */
public class BeanToMapConverter {

    public static Map<String, Object> convertToMap(Object bean) {
        return BeanUtil.beanToMap(bean);
    }
}
