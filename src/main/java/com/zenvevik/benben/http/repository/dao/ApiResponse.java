package com.zenvevik.benben.http.repository.dao;

/**
 * The server's envelope around every reply: code 1 is success, anything else an error with its msg.
 */
public class ApiResponse<T> {
    public static final int SUCCESS = 1;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
