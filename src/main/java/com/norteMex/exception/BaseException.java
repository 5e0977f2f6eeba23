/*
 * Unchecked business error; the two-argument form joins the message and detail as "message:
 * detail".
 */
package com.norteMex.exception;

/**
 * 业务异常
 */
public class BaseException extends RuntimeException {

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, String detail) {
        super(message + ": " + detail);
    }
}
