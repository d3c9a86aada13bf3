// Stand-in for the Braintree Android SDK's CardClient (card 4.x): the card billing service can't be had
// here. It answers unpaid: every tokenize call fails as declined, on the main thread as the SDK answers.
// Only a test may let one call through, with approveNextForTest; nothing in src/main calls it.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

public class CardClient {

    private static String approvedNonceForTest;

    private final BraintreeClient braintreeClient;

    public CardClient(BraintreeClient braintreeClient) {
        this.braintreeClient = braintreeClient;
    }

    public void tokenize(Card card, CardTokenizeCallback callback) {
        final String nonce = approvedNonceForTest;
        approvedNonceForTest = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (nonce != null) {
                callback.onResult(new CardNonce(nonce), null);
            } else {
                callback.onResult(null, new Exception("Card declined: the billing service is not available."));
            }
        });
    }

    /** Test hook: the next tokenize call succeeds with this nonce. */
    public static void approveNextForTest(String nonce) {
        approvedNonceForTest = nonce;
    }
}
