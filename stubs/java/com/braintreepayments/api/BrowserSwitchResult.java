// Stand-in for browser-switch 2.x's BrowserSwitchResult (brought in by braintree-core 4.x), not served here.
// The tree only passes it from BraintreeClient.deliverBrowserSwitchResult to PayPalClient.onBrowserSwitchResult.
package com.braintreepayments.api;

public class BrowserSwitchResult {

    final String nonce;

    BrowserSwitchResult(String nonce) {
        this.nonce = nonce;
    }
}
