/*
 * Reacts to payment outcomes. A success with an order records a success analytics event, fetches
 * the order details to log a purchase to Facebook in release builds, and links the paid local
 * projects to the order. A failure records a failure event, then either opens sign-in for an
 * invalid token or shows an error dialog. The context is held weakly, and every UI step quietly
 * does nothing once it is gone.
 */
package com.minoto.photobooks.order.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.minoto.appbase.AppRouter;
import com.minoto.common.AppConfig;
import com.minoto.common.AppContext;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.ProjectRecord;
import com.minoto.common.data.model.UserAccount;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.ImageRepository;
import com.minoto.network.exception.BaseServiceApiException;
import com.minoto.network.exception.TokenInvalidException;
import com.minoto.network.service.GetOrderFullInfo;
import com.minoto.paymentbase.OrderProjects;
import com.minoto.paymentbase.PaymentCallback;
import com.minoto.paymentbase.PaymentMetaData;
import com.minoto.paymentbase.PaymentMethod;
import com.minoto.photobooks.R;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

public class PaymentResultHandler implements PaymentCallback {
    private static final String TAG = PaymentResultHandler.class.getSimpleName();

    /**
     * A weak reference keeps this callback from holding the screen alive while asynchronous
     * requests are pending.
     */
    private final WeakReference<Context> contextRef;
    /**
     * This amount is the one reported in every response event, whatever the order details later
     * say.
     */
    private final double amount;

    public PaymentResultHandler(Context context, double paymentAmount) {
        contextRef = new WeakReference<>(context);
        amount = paymentAmount;
    }

    /**
     * A payment without projects triggers no analytics, fetch or linking.
     */
    @Override
    public void onPaid(PaymentMetaData paymentMetaData) {

    }

    @Override
    public void onPaidWithProjects(PaymentMetaData paymentMetaData, OrderProjects orderProjects) {
        // The fetch is asynchronous, so the projects are linked before the order details arrive.
        fetchOrderInfo(orderProjects.orderId, paymentMetaData);
        linkProjectsToOrder(orderProjects.orderId, orderProjects.projectIds);
    }

    @Override
    public void onError(PaymentMetaData paymentMetaData, Throwable error) {
        ErrorLogger.logError(error);

        // The error code comes from the service exception, or is empty for any other throwable.
        // For example, a service code of 402 is sent as "402".
        logPaymentEvent(paymentMetaData, false, (error instanceof BaseServiceApiException) ? "" + ((BaseServiceApiException)error).getCode() : "", error.getMessage());
        // An expired or invalid token sends the user to sign in instead of showing a message.
        if (error instanceof TokenInvalidException) {
            launchSignIn();
        } else {
            String errorMessage;
            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                errorMessage = error.getMessage();
            } else {
                // This fallback is used when the throwable has no message text.
                errorMessage = "Payment failed, please try again later.";
            }

            showError(errorMessage);
        }
    }

    private void fetchOrderInfo(String orderId, PaymentMetaData paymentMetaData) {
        // When no user is signed in, neither the success event nor the purchase log happens.
        if (!UserSession.isSignedIn()) {
            return;
        }

        logPaymentEvent(paymentMetaData, true, "", "");
        DisposableObserver<GetOrderFullInfo.Result> observer = new DisposableObserver<GetOrderFullInfo.Result>() {
            @Override
            public void onNext(GetOrderFullInfo.Result result) {
                handleResult(result);
            }

            public void handleResult(GetOrderFullInfo.Result result) {
                // only Log on release version
                if (result != null && AppConfig.isRelease()) {
                    logFacebookPurchase(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                ErrorLogger.logMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };

        UserAccount session = UserSession.getCurrentAccount();
        // The request is built from the current account's fields plus the order id.
        new GetOrderFullInfo(session.getName(), session.getNote(), session.getSize(), orderId)
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Only PayPal and credit card are reported. Any other payment method logs nothing.
     */
    private void logPaymentEvent(PaymentMetaData paymentMetaData, boolean success, String errorCode, String errorMessage) {
        if (paymentMetaData.getPaymentMethod() == PaymentMethod.PAY_PAL) {
            PaymentAnalytics.trackPayPalResponse(amount, paymentMetaData.getPaymentGateway(), success, errorCode, errorMessage);
        } else if (paymentMetaData.getPaymentMethod() == PaymentMethod.CREDIT_CARD) {
            PaymentAnalytics.trackCreditCardResponse(amount, paymentMetaData.getPaymentGateway(), success, errorCode, errorMessage);
        }
    }

    private void logFacebookPurchase(GetOrderFullInfo.Result result) {
        // The Facebook logger is created from the current activity, so nothing is logged without
        // one.
        if (AppContext.getActivity() == null || result == null) {
            return;
        }

        try {
            Bundle parameters = new Bundle();

            parameters.putString("fb_content_type", result.getContentType());
            parameters.putString("fb_description", result.getDescription());
            parameters.putString("fb_num_items", result.getNumberOfItems());

            // Thousands separators are stripped before parsing. For example, "1,234.50" becomes
            // 1234.50. A bad number or currency code throws and is logged by the catch below.
            BigDecimal revenue = new BigDecimal(result.getRevenue().replaceAll(",",""));
            Currency currency = Currency.getInstance(result.getCurrency());

            AppEventsLogger
                    .newLogger(AppContext.getActivity())
                    .logPurchase(revenue, currency, parameters);

        } catch (Throwable t) {
            ErrorLogger.logTaggedError(TAG, t);
        }
    }

    private void linkProjectsToOrder(String orderId, List<String> projectIds) {
        // associate projects with order Id:
        for (String projectId : projectIds) {
            // Projects with no matching local record are skipped. Each match gets the order id and
            // status 2.
            ProjectRecord project = ImageRepository.findRecordByProjectGuid(projectId);
            if (project != null) {
                ImageRepository.setOrderId(project.getId(), orderId);
                ImageRepository.setStatus(project.getId(), 2);
            }
        }
    }

    private void launchSignIn() {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }

        // The intent is built with the app's current activity, but it is started from the stored
        // context.
        Intent signInIntent = AppRouter.getInstance().getAccountNavigator().createSignInIntent(AppContext.getActivity(), true);
        contextRef.get().startActivity(signInIntent);
    }

    private void showError(String errorMessage) {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }

        // The dialog has a single OK button with no click listener.
        new AlertDialogs.AlertDialogBuilder(contextRef.get())
                .setMessage(errorMessage)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .create();
    }
}
