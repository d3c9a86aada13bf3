// Stand-in for the card service's token request (the Stripe SDK's create-token call with the app's
// publishable key), which can't be had here. It answers unpaid: every request fails as declined, on the
// main thread as the service answers. Only a test may let one request through, with approveNextForTest;
// nothing in src/main calls it.
package com.minoto.creditcardwidget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minoto.creditcardwidget.model.CardBrandPatterns;
import com.minoto.creditcardwidget.model.CardToken;

public class CardTokenRequester {

    private static String approvedTokenForTest;

    private final Context context;
    private final String publishableKey;

    public CardTokenRequester(Context context, String publishableKey) {
        this.context = context;
        this.publishableKey = publishableKey;
    }

    public void request(CardBrandPatterns card, CardTokenCallback callback) {
        final String token = approvedTokenForTest;
        approvedTokenForTest = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null) {
                callback.onSuccess(new CardToken(token));
            } else {
                callback.onError(new Exception("Card declined: the card service is not available."));
            }
        });
    }

    /** Test hook: the next request succeeds with this token. */
    public static void approveNextForTest(String token) {
        approvedTokenForTest = token;
    }
}
