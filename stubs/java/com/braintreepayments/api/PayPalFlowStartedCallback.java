// Stand-in for the Braintree Android SDK's PayPalFlowStartedCallback (paypal 4.x), not served here.
package com.braintreepayments.api;

public interface PayPalFlowStartedCallback {
    void onResult(Exception error);
}
