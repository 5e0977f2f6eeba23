/*
 * Delegates to jnanoid to produce a random NanoId with that library's default alphabet and length.
 */
package com.norteMex.utils;

/**
 * NanoId 生成
 */
public class NanoIdUtils {

    public static String randomNanoId() {
        return com.aventrix.jnanoid.jnanoid.NanoIdUtils.randomNanoId();
    }
}
