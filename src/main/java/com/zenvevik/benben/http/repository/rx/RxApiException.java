package com.zenvevik.benben.http.repository.rx;

/**
 * An error envelope from the server, with its code and msg.
 */
public class RxApiException extends RuntimeException {
    private final int code;
    private final String msg;

    public RxApiException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
