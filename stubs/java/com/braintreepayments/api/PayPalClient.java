// Stand-in for the Braintree Android SDK's PayPalClient (paypal 4.x): PayPal can't be had here. It answers
// unpaid: every checkout fails to start as declined, on the main thread as the SDK answers. Only a test may
// let one checkout through, with approveNextForTest: the flow then starts, and the browser-switch result it
// leaves on the BraintreeClient gives that nonce. Nothing in src/main calls the hook.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

public class PayPalClient {

    private static String approvedNonceForTest;

    private final BraintreeClient braintreeClient;

    public PayPalClient(BraintreeClient braintreeClient) {
        this.braintreeClient = braintreeClient;
    }

    public void tokenizePayPalAccount(FragmentActivity activity, PayPalRequest request, PayPalFlowStartedCallback callback) {
        final String nonce = approvedNonceForTest;
        approvedNonceForTest = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (nonce != null) {
                braintreeClient.setPendingBrowserSwitchResult(new BrowserSwitchResult(nonce));
                callback.onResult(null);
            } else {
                callback.onResult(new Exception("PayPal declined: the billing service is not available."));
            }
        });
    }

    public void onBrowserSwitchResult(BrowserSwitchResult browserSwitchResult, PayPalBrowserSwitchResultCallback callback) {
        callback.onResult(new PayPalAccountNonce(browserSwitchResult.nonce), null);
    }

    /** Test hook: the next checkout is approved and gives this nonce. */
    public static void approveNextForTest(String nonce) {
        approvedNonceForTest = nonce;
    }
}
