/*
 * Runs a popup flow for a coupon offer: a welcome dialog with the user's name and email, a coupon
 * request, then a success dialog with a copyable code or an error dialog with retry. Each dialog
 * is kept in a field, can't be cancelled by back or an outside touch, and its show method returns
 * early while the same dialog is still showing. Every dialog display and button click sends a
 * named analytics event through trackEvent. fetchCoupon sits between the dialogs: it shows a
 * loading indicator, then dismisses the dialog that started it before choosing success or error.
 */
package com.minoto.photobooks.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.minoto.analytics.AnalyticsTracker;
import com.minoto.analytics.EventBuilder;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.PopMarketCoupon;
import com.minoto.network.service.PopMarketWin;
import com.minoto.photobooks.R;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MarketWinDialogs {
    private Context context;
    /**
     * Each field keeps the last dialog built so its show method can skip a second build while it
     * is showing, and its click listeners can dismiss it.
     */
    private AlertDialog welcomeDialog;
    private AlertDialog successDialog;
    private AlertDialog errorDialog;

    public MarketWinDialogs(Context context) {
        this.context = context;
    }

    public void showWelcome(PopMarketWin.Data data) {

        // A second call while the welcome dialog is up does nothing and logs no show event.
        if (welcomeDialog!=null && welcomeDialog.isShowing()){
            return;
        }

        View layout = LayoutInflater.from(context).inflate(R.layout.dailog_market_win_welcome, null);
        TextView welcomeView = layout.findViewById(R.id.market_win_welcome);
        welcomeView.setText(StringResources.getFormattedString(R.string.market_win_wlcome_back, data.firstName));
        TextView emailView = layout.findViewById(R.id.market_win_email);
        emailView.setText("< " + data.email + " >");
        layout.findViewById(R.id.market_win_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("SiteWide_ShowTanChuangREG_Click_Close");
                // Reads the field when clicked. It is assigned below, before the user can tap.
                welcomeDialog.dismiss();
            }
        });
        layout.findViewById(R.id.btn_receive_special_offer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("SiteWide_ShowTanChuangREG_Click_Send");
                // The welcome dialog is passed so it can be dismissed once the coupon result comes
                // back.
                fetchCoupon(welcomeDialog);
            }
        });

        welcomeDialog = new AlertDialogs.AlertDialogBuilder(context)
                .setContentView(layout)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create();

        trackEvent("SiteWide_ShowTanChuangREG_Show");
    }

    /**
     * dialog is the welcome or error dialog that asked for the coupon. On every outcome, loading
     * and that dialog are dismissed before the next dialog is built.
     */
    private void fetchCoupon(AlertDialog dialog) {
        LoadingDialogs.showLoading();

        LoggingObserver observer = new LoggingObserver<PopMarketCoupon.Result>() {
            @Override
            public void onNext(PopMarketCoupon.Result result) {
                handleResult(result);
            }

            void handleResult(PopMarketCoupon.Result result) {
                LoadingDialogs.dismissLoading();
                dialog.dismiss();
                // A null or empty code is treated as a failure and shows the error dialog.
                if (!TextUtils.isEmpty(result.data)) {
                    showCouponCode(result.data);
                } else {
                    showError();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialogs.dismissLoading();
                dialog.dismiss();
                showError();
            }
        };
        new PopMarketCoupon().async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void showCouponCode(final String code) {
        if (successDialog!=null && successDialog.isShowing()){
            return;
        }

        final View layout = LayoutInflater.from(context).inflate(R.layout.dailog_market_win_coupon_code, null);
        // Close and OK both dismiss the success dialog, but they log different events.
        layout.findViewById(R.id.market_win_close).setOnClickListener(this::onCouponClose);
        TextView couponView = layout.findViewById(R.id.market_win_coupon_code);
        couponView.setText(code);
        couponView.setOnClickListener(v -> copyCoupon(code, layout, v));
        layout.findViewById(R.id.btn_ok).setOnClickListener(this::onCouponKnow);

        successDialog = new AlertDialogs.AlertDialogBuilder(context)
                .setContentView(layout)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create();

        trackEvent("SiteWide_SuccessTanChuang_Show");
    }

    private void onCouponClose(View v) {
        trackEvent("SiteWide_SuccessTanChuang_Click_Close");
        successDialog.dismiss();
    }

    private void copyCoupon(String coupon, View layout, View v) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService can return null. Then nothing is copied and no hint appears.
        if (null != clipboard) {
            ClipData clip = ClipData.newPlainText(null, coupon);
            clipboard.setPrimaryClip(clip);
            View hintView = layout.findViewById(R.id.tv_code_copied);
            hintView.setVisibility(View.VISIBLE);
            // The "copied" hint is hidden again after 1500 ms. The Handler uses the looper of the
            // click thread.
            new Handler().postDelayed(() -> MarketWinDialogs.hideCopiedHint(hintView), 1500);
        }
    }

    private static void hideCopiedHint(View hintView) {
        hintView.setVisibility(View.GONE);
    }

    private void onCouponKnow(View v) {
        trackEvent("SiteWide_SuccessTanChuang_Click_Know");
        successDialog.dismiss();
    }

    private void showError() {
        if (errorDialog!=null && errorDialog.isShowing()){
            return;
        }

        View layout = LayoutInflater.from(context).inflate(R.layout.dailog_market_win_error, null);
        layout.findViewById(R.id.market_win_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("SiteWide_FailureTanChuang_Click_Close");
                errorDialog.dismiss();
            }
        });
        layout.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("SiteWide_FailureTanChuang_Click_Retry");
                // Retry passes errorDialog, which fetchCoupon dismisses first. A second failure
                // therefore finds it not showing and builds a fresh error dialog.
                fetchCoupon(errorDialog);
            }
        });

        errorDialog = new AlertDialogs.AlertDialogBuilder(context)
                .setContentView(layout)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create();

        trackEvent("SiteWide_FailureTanChuang_Show");
    }

    private void trackEvent(String name) {
        AnalyticsTracker.track(new EventBuilder().setEventName(name));
    }
}
