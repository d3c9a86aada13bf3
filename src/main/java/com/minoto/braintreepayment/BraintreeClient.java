/*
 * Wraps the backend's Braintree endpoints for the payment handlers: fetching a client token,
 * posting a charge, and posting a subscription. Each request runs on the RxJava io scheduler and
 * delivers its result on the Android main thread, so the callbacks can touch UI. Token results go
 * to a TokenCallback, while charge and subscription results go to a PaymentCallback tagged with
 * the PaymentMetaData given at construction. The cached accessToken is the only mutable state, and
 * the constructor starts a token fetch so that a later fetchClientToken call can return it at
 * once.
 */
package com.minoto.braintreepayment;

import android.text.TextUtils;

import com.minoto.braintreepayment.network.GetPayPalCharge;
import com.minoto.braintreepayment.network.GetPayPalToken;
import com.minoto.common.logging.AppLog;
import com.minoto.paymentbase.OrderProjects;
import com.minoto.paymentbase.PaymentCallback;
import com.minoto.paymentbase.PaymentGateway;
import com.minoto.paymentbase.PaymentMetaData;
import com.minoto.paymentbase.network.BillingSubscription;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class BraintreeClient {

    /**
     * Client token from the last successful fetch; it stays null until then, and once set it is
     * handed to every later token request without another network call.
     */
    private String accessToken;

    /**
     * Passed back unchanged in every PaymentCallback call, so the caller can tell which method and
     * gateway produced the result.
     */
    private PaymentMetaData paymentMetaData;

    public BraintreeClient(PaymentMetaData paymentMetaData) {
        this.paymentMetaData = paymentMetaData;
        // Prefetches the token with no listener; a failure here is swallowed by
        // TokenCallback.EMPTY, and because accessToken stays empty the next fetchClientToken call
        // simply tries again.
        fetchClientToken(null);
    }

    public void fetchClientToken(final TokenCallback callback) {
        // Substituting EMPTY lets the rest of the method call tokenCallback without null checks.
        final TokenCallback tokenCallback = callback == null ? TokenCallback.EMPTY : callback;
        // Reuse the cached client token when one was already fetched
        if (!TextUtils.isEmpty(accessToken)) {
            tokenCallback.onToken(accessToken);
        } else {
            // Two calls made before the first response arrives each start their own request, since
            // the cache is only filled in handleResult.
            DisposableObserver observer = new DisposableObserver<GetPayPalToken.Result>() {

                @Override
                public void onNext(@io.reactivex.annotations.NonNull GetPayPalToken.Result result) {
                    handleResult(result);
                }

                @Override
                public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                    tokenCallback.onError(e);
                }

                @Override
                public void onComplete() {
                }

                public void handleResult(GetPayPalToken.Result result) {
                    // A response without data or with an empty token is reported as an error and
                    // not cached, so the cache never holds an empty value.
                    if ((result.data != null) && !TextUtils.isEmpty(result.data.token)) {
                        accessToken = result.data.token;
                        tokenCallback.onToken(result.data.token);
                    } else {
                        tokenCallback.onError(new RuntimeException("getClientToken failed."));
                    }
                }
            };
            // subscribeOn moves the network call off the calling thread; observeOn brings onNext
            // and onError back to the main thread, where the callbacks run.
            new GetPayPalToken().async()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    /**
     * Posts the charge and maps the reply: data present means success, with the order id and
     * project ids wrapped in OrderProjects, and no data means an error. Transport failures are
     * logged and forwarded through onError.
     */
    public void charge(GetPayPalCharge.ChargeRequest request, final PaymentCallback callback) {
        DisposableObserver observer = new DisposableObserver<GetPayPalCharge.Result>() {

            @Override
            public void onNext(@io.reactivex.annotations.NonNull GetPayPalCharge.Result result) {
                handleResult(result);
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                AppLog.logError(e.getMessage());
                callback.onError(paymentMetaData, e);
            }

            @Override
            public void onComplete() {
            }

            public void handleResult(GetPayPalCharge.Result result) {
                if (result.data != null) {
                    callback.onPaidWithProjects(paymentMetaData, new OrderProjects(result.data.orderId, result.data.projectIds));
                } else {
                    callback.onError(paymentMetaData, new RuntimeException("charge failed."));
                }
            }
        };
        new GetPayPalCharge(request)
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Starts a subscription on the fixed plan PLANNER_PLAN. CardPaymentHandler passes either a
     * card nonce or an iosToken, with the other as an empty string.
     */
    public void subscribe(String nonce, String iosToken, final PaymentCallback callback) {
        DefaultObserver observer = new DefaultObserver<BillingSubscription.Result>() {

            @Override
            public void onNext(@io.reactivex.annotations.NonNull BillingSubscription.Result result) {
                handleResult(result);
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                AppLog.logMessage("IBillingSubscription result: " + e.getMessage());
                callback.onError(paymentMetaData, e);
            }

            @Override
            public void onComplete() {
            }

            public void handleResult(BillingSubscription.Result result) {
                if (result != null) {
                    // A successful subscription carries no order data, so onPaidWithProjects
                    // receives null in place of OrderProjects.
                    if (result.isSuccessful()) {
                        callback.onPaidWithProjects(paymentMetaData, null);
                    } else {
                        // Falls back to a fixed text when the server gives no message, so the
                        // exception always has one.
                        String message = TextUtils.isEmpty(result.getMessage()) ? "Unknown error." : result.getMessage();
                        AppLog.logMessage("IBillingSubscription result: " + message);
                        callback.onError(paymentMetaData, new RuntimeException(message));
                    }
                }
            }
        };
        new BillingSubscription(PaymentGateway.BRAINTREE, nonce, iosToken,"PLANNER_PLAN")
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Receives the outcome of fetchClientToken. EMPTY is the no-op instance used when a caller
     * passes null.
     */
    public interface TokenCallback {
        TokenCallback EMPTY = new TokenCallback() {
            @Override
            public void onToken(String accessToken) {
            }

            @Override
            public void onError(Throwable error) {
            }
        };

        void onToken(String accessToken);

        void onError(Throwable error);
    }
}
