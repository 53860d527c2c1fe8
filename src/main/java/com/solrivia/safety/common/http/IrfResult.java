/*
 * Response envelope pairing a status code and a message with a payload of type T. Only code 200
 * counts as success, so any other code, 2xx included, reads as failure.
 */
package com.solrivia.safety.common.http;

public class IrfResult<T> {

    public static final int CODE_SUCCESS = 200;

    private int code;

    private String msg;

    private T data;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }
}
