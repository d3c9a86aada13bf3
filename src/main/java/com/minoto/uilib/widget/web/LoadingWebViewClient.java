/*
 * Shows a loading dialog while a page loads and dismisses it when the page finishes or fails,
 * including on certificate errors. A single Dialog field is reused: showLoading returns early
 * while a dialog is still showing, so repeated page starts produce only one. Both showing and
 * hiding are skipped unless the WebView's context is an Activity that is neither finishing nor
 * destroyed. If a cancel listener was set before the dialog was created, the dialog becomes
 * cancelable and forwards the cancellation to that listener.
 */
package com.minoto.uilib.widget.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import com.minoto.common.logging.AppLog;
import com.minoto.uilib.widget.dialog.LoadingDialog;

public class LoadingWebViewClient extends BaseWebViewClient {
    private Dialog loadingDialog;
    private LoadingCancelListener listener;

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        hideLoading(view);

        AppLog.debug("LoadingWebClient", errorCode + "&" + description + "&" + failingUrl);
    }

    @Override
    public void onReceivedSslError(android.webkit.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        // Runs after super, so the loading dialog is dismissed once the base class has dealt with
        // the certificate error.
        hideLoading(webView);
    }

    @Override
    public void onPageStarted(android.webkit.WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        showLoading(webView);
    }

    @Override
    public void onPageFinished(android.webkit.WebView webView, String url) {
        super.onPageFinished(webView, url);
        hideLoading(webView);
    }

    public void showLoading(android.webkit.WebView webView) {
        if (!canShowLoading(webView)) {
            return;
        }

        Context context = webView.getContext();

        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        loadingDialog = LoadingDialog.show(context);
        // The listener is read only when the dialog is created; setting it later does not affect a
        // dialog that is already showing.
        if (listener != null) {
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(dialog -> onDialogCancel(dialog));
        }
    }

    private void onDialogCancel(DialogInterface dialog) {
        listener.onCancel();
    }

    private void hideLoading(android.webkit.WebView webView) {
        // When the Activity is finishing or destroyed, the dialog is left as it is and is not
        // dismissed.
        if (!canShowLoading(webView)) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private boolean canShowLoading(android.webkit.WebView webView) {
        if (webView != null && webView.getContext() instanceof Activity) {
            Activity activity = (Activity) webView.getContext();
            return !activity.isFinishing() && !activity.isDestroyed();
        } else {
            return false;
        }
    }

    protected void setListener(LoadingCancelListener cancelListener) {
        this.listener = cancelListener;
    }

    public interface LoadingCancelListener {
        void onCancel();
    }
}
