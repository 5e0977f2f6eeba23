/*
 * Defines the two statuses used by API responses: 200 for success and 400 for failure, each with a
 * default message.
 */
package com.norteMex.utils.enums;

/**
 * 接口返回状态
 */
public enum ResponseStatus {
    SUCCESS(200, "操作成功"),
    FAIL(400, "操作失败");

    private final int code;
    private final String message;

    ResponseStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
