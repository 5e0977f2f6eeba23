/*
 * Runtime marker on methods that the logging aspect intercepts; its value becomes the saved log
 * description.
 */
package com.norteMex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 记录操作日志
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Log {
    String value() default "";

    String apiAddress() default "";
}
