// Stand-in for the Braintree Android SDK's CardNonce (card 4.x), not served here.
package com.braintreepayments.api;

public class CardNonce extends PaymentMethodNonce {

    CardNonce(String nonce) {
        super(nonce);
    }
}
