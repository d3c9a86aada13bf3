package com.minoto.network.exception;

/**
 * A service call that failed: {@link #getCode()} is the server's result code, or the HTTP status,
 * or one of the client's own codes (65536 and up).
 */
public class BaseServiceApiException extends Exception implements ErrorMarker {

    private static final long serialVersionUID = -2316250712381742107L;

    private final int code;

    public BaseServiceApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
