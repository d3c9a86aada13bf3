/*
 * ErrorMarker-tagged service API exception that passes a caller-supplied status code and message
 * unchanged to the base exception.
 */
package com.minoto.network.exception;

/**
 * Response is not successful.
 */
public class ResponseNotSuccessfulException extends BaseServiceApiException implements ErrorMarker {

    private static final long serialVersionUID = 8823237666827954100L;

    public ResponseNotSuccessfulException(int statusCode, String msg) {
        super(statusCode, msg);
    }

}
