// Stand-in for the Braintree Android SDK's BraintreeClient (braintree-core 4.x), which is not served here.
// Written from this tree's callers (CardPaymentHandler, BraintreeTransparentActivity): it holds the
// authorization and hands back a browser-switch result only after a stand-in PayPal checkout was approved.
package com.braintreepayments.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public class BraintreeClient {

    private final Context context;
    private final String authorization;
    private BrowserSwitchResult pendingBrowserSwitchResult;

    public BraintreeClient(Context context, String authorization) {
        this.context = context;
        this.authorization = authorization;
    }

    /** The result of a finished browser switch, once; null when none is waiting. */
    public BrowserSwitchResult deliverBrowserSwitchResult(FragmentActivity activity) {
        BrowserSwitchResult result = pendingBrowserSwitchResult;
        pendingBrowserSwitchResult = null;
        return result;
    }

    void setPendingBrowserSwitchResult(BrowserSwitchResult result) {
        pendingBrowserSwitchResult = result;
    }
}
