package com.minoto.network.exception;

/**
 * {@linkplain SkuInvalidException} represents user is trying to access an invalid sku.
 */
public class SkuInvalidException extends BaseServiceApiException {

    private static final long serialVersionUID = 7266357695601075949L;

    /**
     * BaseResult.checkResult throws this when respCode is 1506.
     */
    public SkuInvalidException(int statusCode, String msg) {
        super(statusCode, msg);
    }

}
