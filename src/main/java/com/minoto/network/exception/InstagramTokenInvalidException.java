/*
 * Service API exception that takes no arguments and carries the fixed code 65537 and a preset
 * token message.
 */
package com.minoto.network.exception;

public class InstagramTokenInvalidException extends BaseServiceApiException {

    private static final long serialVersionUID = 4008609689363756135L;

    public InstagramTokenInvalidException() {
        super(65537, "Token invalid.");
    }

}
