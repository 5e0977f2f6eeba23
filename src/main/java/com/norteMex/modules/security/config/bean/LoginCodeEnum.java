package com.norteMex.modules.security.config.bean;

/**
 * 验证码配置的枚举类
 */
public enum LoginCodeEnum {
    //arithmetic 算术验证码
    //chinese 中文验证码
    //chinese_gif 中文动态gif验证码
    //gif 动态gif验证码
    //spec 静态验证码
    arithmetic,chinese,chinese_gif,gif,spec;
}
