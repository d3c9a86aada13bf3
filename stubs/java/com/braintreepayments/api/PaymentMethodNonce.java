// Stand-in for the Braintree Android SDK's PaymentMethodNonce (braintree-core 4.x), not served here.
// The tree reads only the nonce string.
package com.braintreepayments.api;

public class PaymentMethodNonce {

    private final String nonce;

    PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getString() {
        return nonce;
    }
}
