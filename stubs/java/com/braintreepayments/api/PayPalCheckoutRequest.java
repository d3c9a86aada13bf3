// Stand-in for the Braintree Android SDK's PayPalCheckoutRequest (paypal 4.x), not served here.
package com.braintreepayments.api;

public class PayPalCheckoutRequest extends PayPalRequest {

    private final String amount;
    private String currencyCode;
    private String intent;

    public PayPalCheckoutRequest(String amount) {
        this.amount = amount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /** "authorize" in this tree. */
    public void setIntent(String intent) {
        this.intent = intent;
    }
}
