package com.minoto.network.exception;

/**
 * {@linkplain TokenInvalidException} represents the token is invalid.
 */
public class TokenInvalidException extends BaseServiceApiException {

    private static final long serialVersionUID = 5432319606105828695L;

    /**
     * BaseResult.checkResult throws this when respCode is 401 or 1401.
     */
    public TokenInvalidException(int statusCode, String msg) {
        super(statusCode, msg);
    }
}
