/*
 * ErrorMarker-tagged service API exception that takes no arguments and carries the fixed code
 * 65536 with a preset message asking the user to check the network.
 */
package com.minoto.network.exception;

/**
 * No response was received.
 */
public class ResponseNullException extends BaseServiceApiException implements ErrorMarker {

    private static final long serialVersionUID = 2868530212882206352L;

    public ResponseNullException() {
        super(65536, "Please check the network condition and try again later.");
    }
}
