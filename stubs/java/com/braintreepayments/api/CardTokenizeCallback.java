// Stand-in for the Braintree Android SDK's CardTokenizeCallback (card 4.x), not served here.
package com.braintreepayments.api;

public interface CardTokenizeCallback {
    void onResult(CardNonce cardNonce, Exception error);
}
