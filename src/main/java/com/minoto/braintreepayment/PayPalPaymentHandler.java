/*
 * Runs a PayPal payment. For a positive amount it gets a client token and starts
 * BraintreeTransparentActivity to do the checkout; for zero or a negative amount it posts a charge
 * of 0 directly to the backend. The caller's callback is wrapped so that inProgress turns true at
 * onPaid and false again at success or error, which lets the UI ask isInProgress while a checkout
 * is running.
 */
package com.minoto.braintreepayment;

import android.content.Context;
import android.content.Intent;

import com.minoto.braintreepayment.network.GetPayPalCharge;
import com.minoto.braintreepayment.ui.BraintreeTransparentActivity;
import com.minoto.paymentbase.OrderProjects;
import com.minoto.paymentbase.PaymentCallback;
import com.minoto.paymentbase.PaymentGateway;
import com.minoto.paymentbase.PaymentMetaData;
import com.minoto.paymentbase.PaymentMethod;

public class PayPalPaymentHandler {

    /**
     * True from the start of pay until the wrapped callback reports success or failure.
     */
    private boolean inProgress = false;

    public boolean isInProgress() {
        return inProgress;
    }

    private PaymentMetaData paymentMetaData = new PaymentMetaData(PaymentMethod.PAY_PAL, PaymentGateway.BRAINTREE);
    private BraintreeClient client;

    public PayPalPaymentHandler() {
        client = new BraintreeClient(paymentMetaData);
    }

    public void pay(final Context context, final double amount, final String currencyCode,
                    final PaymentCallback paymentCallback) {

        // Wrapping lets inProgress follow the payment and tolerates a null paymentCallback.
        PaymentCallback wrappedCallback = new DelegatingCallback(paymentCallback);

        // Marks the payment as started before any request is made.
        wrappedCallback.onPaid(paymentMetaData);

        // process the payment
        if (amount > 0) {
            // fetch an access token
            client.fetchClientToken(new BraintreeClient.TokenCallback() {
                @Override
                public void onToken(String accessToken) {
                    startCheckout(context, accessToken, amount, currencyCode, wrappedCallback);
                }

                @Override
                public void onError(Throwable error) {
                    wrappedCallback.onError(paymentMetaData, error);
                }
            });
        } else {
            // No checkout UI is shown here: any amount not above zero is sent as a charge of
            // exactly 0.
            chargeZeroAmount(wrappedCallback);
        }
    }

    private void startCheckout(Context context, String accessToken, double amount, String currencyCode, PaymentCallback callback) {
        // The checkout happens in BraintreeTransparentActivity, which receives the token, amount,
        // currency, metadata and the wrapped callback.
        Intent intent = BraintreeTransparentActivity.createIntent(context, accessToken, amount, currencyCode, paymentMetaData, callback);
        context.startActivity(intent);
    }

    private void chargeZeroAmount(final PaymentCallback callback) {
        GetPayPalCharge.ChargeRequest request = new GetPayPalCharge.ChargeRequest();
        request.amount = 0;
        client.charge(request, callback);
    }

    /**
     * Updates the outer handler's inProgress flag, then forwards each call to the caller's
     * callback if there is one.
     */
    private class DelegatingCallback implements PaymentCallback {

        final PaymentCallback delegate;

        DelegatingCallback(PaymentCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onPaid(PaymentMetaData paymentMetaData) {
            inProgress = true;
            if (delegate != null) {
                delegate.onPaid(paymentMetaData);
            }
        }

        @Override
        public void onPaidWithProjects(PaymentMetaData paymentMetaData, OrderProjects orderProjects) {
            inProgress = false;
            if (delegate != null) {
                delegate.onPaidWithProjects(paymentMetaData, orderProjects);
            }
        }

        @Override
        public void onError(PaymentMetaData paymentMetaData, Throwable error) {
            inProgress = false;
            if (delegate != null) {
                delegate.onError(paymentMetaData, error);
            }
        }
    }
}
