// Stand-in for the Facebook SDK's FacebookRequestError (facebook-core): why a Graph request
// failed, as the stand-in GraphRequest reports it.
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
