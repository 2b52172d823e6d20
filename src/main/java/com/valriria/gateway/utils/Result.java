/*
 * Response body carrying a status code, a message and any payload.
 */
package com.valriria.gateway.utils;

import lombok.Data;

/**
 * 接口返回结果
 */
@Data
public class Result {

    private Integer code;

    private String msg;

    private Object data;
}
