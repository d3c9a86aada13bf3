package com.minoto.network.exception;

/**
 * {@linkplain ResourceNotAvailableException} represents the target resource is not available on
 * server, the server gives a 404 status code.
 */
public class ResourceNotAvailableException extends ResponseNotSuccessfulException implements
        ErrorMarker {

    private static final long serialVersionUID = 444460091287204943L;

    /**
     * Shows the generic network message instead of the server's body, while still keeping the
     * status code.
     */
    public ResourceNotAvailableException(int statusCode) {
        super(statusCode, "Please check the network condition and try again later.");
    }
}
