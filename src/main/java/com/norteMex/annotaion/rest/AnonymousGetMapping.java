/*
 * Method annotation that acts as a GET request mapping. It also marks the endpoint for the
 * security config, which lets its paths through without a token.
 */
package com.norteMex.annotaion.rest;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 无需登录即可访问的 GET 请求
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@RequestMapping(method = RequestMethod.GET)
public @interface AnonymousGetMapping {

    /**
     * Aliased to RequestMapping's value, so the paths given here become the mapped paths.
     */
    @AliasFor(annotation = RequestMapping.class)
    String[] value() default {};
}
