/*
 * Starts a Stripe credit-card charge, either from a card code or by first exchanging entered card
 * details for a token through CardTokenRequester. Both entry points call onPaid on the callback
 * immediately, then fill ChargeParams and hand them to submitCharge, which runs the
 * GetStripeCharge request on the io scheduler and delivers the outcome on the Android main thread.
 * A successful response becomes OrderProjects passed to onPaidWithProjects; failures go to onError
 * with the same payment metadata.
 */
package com.minoto.stripepayment;

import android.content.Context;
import android.text.TextUtils;

import com.minoto.common.AppConfig;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.creditcardwidget.CardTokenCallback;
import com.minoto.creditcardwidget.CardTokenRequester;
import com.minoto.creditcardwidget.model.CardToken;
import com.minoto.creditcardwidget.model.CardBrandPatterns;
import com.minoto.network.util.NetworkUtils;
import com.minoto.paymentbase.OrderProjects;
import com.minoto.paymentbase.PaymentCallback;
import com.minoto.paymentbase.PaymentGateway;
import com.minoto.paymentbase.PaymentMetaData;
import com.minoto.paymentbase.PaymentMethod;
import com.minoto.stripepayment.network.GetStripeCharge;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class StripePayment {
    /**
     * Shared metadata passed with every callback, identifying the credit card method through the
     * Stripe gateway.
     */
    private PaymentMetaData paymentMetaData = new PaymentMetaData(PaymentMethod.CREDIT_CARD, PaymentGateway.STRIPE);

    public void chargeWithCardCode(Context context, double amount, String cardCode, PaymentCallback paymentCallback) {
        // A null callback is replaced by the empty listener so the calls below need no null
        // checks.
        final PaymentCallback callback = orDefaultCallback(paymentCallback);
        callback.onPaid(paymentMetaData);
        GetStripeCharge.ChargeParams params = new GetStripeCharge.ChargeParams();
        params.amount = amount;
        params.cardCode = cardCode;
        submitCharge(params, callback);
    }

    public void chargeWithCard(Context context, double amount, CardBrandPatterns cardBrandPatterns, boolean saveCard, PaymentCallback paymentCallback) {
        final PaymentCallback callback = orDefaultCallback(paymentCallback);
        callback.onPaid(paymentMetaData);
        GetStripeCharge.ChargeParams params = new GetStripeCharge.ChargeParams();
        params.amount = amount;
        params.saveCard = saveCard;
        // The charge is submitted only from onSuccess, after the token is written into params; on
        // token error no charge request is made.
        requestCardToken(context, cardBrandPatterns, new CardTokenCallback() {
            @Override
            public void onError(Exception e) {
                String offlineMessage = "";
                // When the device is offline the error is replaced by a RuntimeException carrying
                // the localized offline message; otherwise the original exception is passed
                // through.
                if(!NetworkUtils.isConnected(context)){
                    offlineMessage = context.getString(R.string.offline_error_message);
                }
                if(!TextUtils.isEmpty(offlineMessage)) {
                    callback.onError(paymentMetaData, new RuntimeException(offlineMessage));
                } else{
                    callback.onError(paymentMetaData, e);
                }
            }

            @Override
            public void onSuccess(CardToken cardToken) {
                params.stripeToken = cardToken.getToken();
                submitCharge(params, callback);
            }
        });
    }

    private PaymentCallback orDefaultCallback(PaymentCallback paymentCallback) {
        return paymentCallback == null ? PaymentCallback.EMPTY_LISTENER : paymentCallback;
    }

    private void submitCharge(GetStripeCharge.ChargeParams params, final PaymentCallback callback) {
        final DisposableObserver<GetStripeCharge.Result> chargeResultDisposableObserver = new DisposableObserver<GetStripeCharge.Result>() {
            @Override
            public void onNext(GetStripeCharge.Result chargeResult) {
                onResult(chargeResult);
            }

            public void onResult(GetStripeCharge.Result chargeResult){
                // Builds OrderProjects from data.orderId and data.projectIds; onComplete does
                // nothing because the result arrives through onNext.
                callback.onPaidWithProjects(paymentMetaData, new OrderProjects(chargeResult.data.orderId, chargeResult.data.projectIds));
            }

            @Override
            public void onError(Throwable throwable) {
                ErrorLogger.log(throwable.getMessage());
                callback.onError(paymentMetaData, throwable);
            }

            @Override
            public void onComplete() {

            }
        };
        // Network work runs on the io scheduler while onNext and onError are observed on the main
        // thread, so callbacks may touch UI.
        new GetStripeCharge(params).async().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chargeResultDisposableObserver);
    }

    private void requestCardToken(Context context, CardBrandPatterns cardBrandPatterns, CardTokenCallback cardTokenCallback) {
        new CardTokenRequester(context, getStripeKey()).request(cardBrandPatterns, cardTokenCallback);
    }

    private String getStripeKey() {
        return AppConfig.isRelease() ? "" : "";
    }
}
