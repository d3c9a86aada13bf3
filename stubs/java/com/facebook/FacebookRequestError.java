// Stand-in for the Facebook SDK's FacebookRequestError (facebook-core): why a Graph request
// failed, as the stand-in GraphRequest reports it.
package com.facebook;

public final class FacebookRequestError {

    private final int requestStatusCode;
    private final String errorMessage;

    FacebookRequestError(int requestStatusCode, String errorMessage) {
        this.requestStatusCode = requestStatusCode;
        this.errorMessage = errorMessage;
    }

    public int getRequestStatusCode() {
        return requestStatusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
