/*
 * Service API exception carrying the fixed code 65538 and a preset message.
 */
package com.minoto.network.exception;

public class InstagramDataInvalidException extends BaseServiceApiException {

    public InstagramDataInvalidException() {
        super(65538, "data invalid.");
    }
}
