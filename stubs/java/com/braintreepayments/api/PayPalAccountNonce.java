// Stand-in for the Braintree Android SDK's PayPalAccountNonce (paypal 4.x), not served here.
package com.braintreepayments.api;

public class PayPalAccountNonce extends PaymentMethodNonce {

    PayPalAccountNonce(String nonce) {
        super(nonce);
    }
}
