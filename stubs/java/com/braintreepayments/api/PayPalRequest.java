// Stand-in for the Braintree Android SDK's PayPalRequest (paypal 4.x), not served here: the base of
// PayPalCheckoutRequest that PayPalClient.tokenizePayPalAccount takes.
package com.braintreepayments.api;

public abstract class PayPalRequest {
}
