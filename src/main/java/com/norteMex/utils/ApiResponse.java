/*
 * Wraps every API result in a code, a message and a data field, with Lombok @Data supplying the
 * accessors. success takes its code and message from SUCCESS. The error factories leave data null
 * and use FAIL's code when only a message is given, so error("x") yields code 400 with message x.
 */
package com.norteMex.utils;

import com.norteMex.utils.enums.ResponseStatus;

import lombok.Data;

/**
 * 统一接口返回
 */
@Data
public class ApiResponse<T> {

    private int code;
    private String msg;
    private T data;

    public ApiResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> ApiResponse<T> success(T data) {
        return new ApiResponse<>(ResponseStatus.SUCCESS.getCode(), ResponseStatus.SUCCESS.getMessage(), data);
    }

    public static <T> ApiResponse<T> error(int code, String msg) {
        return new ApiResponse<>(code, msg, null);
    }

    public static <T> ApiResponse<T> error(String msg) {
        return error(ResponseStatus.FAIL.getCode(), msg);
    }

    public static <T> ApiResponse<T> error(ResponseStatus status) {
        return error(status.getCode(), status.getMessage());
    }
}
