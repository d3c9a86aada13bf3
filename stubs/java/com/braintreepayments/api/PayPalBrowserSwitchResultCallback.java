// Stand-in for the Braintree Android SDK's PayPalBrowserSwitchResultCallback (paypal 4.x), not served here.
package com.braintreepayments.api;

public interface PayPalBrowserSwitchResultCallback {
    void onResult(PayPalAccountNonce payPalAccountNonce, Exception error);
}
