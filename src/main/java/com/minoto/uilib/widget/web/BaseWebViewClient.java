/*
 * WebViewClient base that keeps all navigation inside the same WebView and decides how certificate
 * errors are handled based on build type. Network URLs are reloaded in place, any other URL is
 * dropped, page starts are logged, and the remaining callbacks defer to the platform.
 * LoadingWebViewClient and the loader's error client extend these hooks and call super first.
 */
package com.minoto.uilib.widget.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebViewClient;

import com.minoto.common.AppConfig;
import com.minoto.common.logging.AppLog;
import com.minoto.uilib.R;
import com.minoto.uilib.widget.dialog.AlertDialogs;

public class BaseWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            // Returning true tells the WebView that the client has handled the URL, so an empty
            // URL loads nothing at all.
            return true;
        }

        // Only http and https URLs are loaded; other schemes still fall through to return true and
        // are therefore ignored.
        if (URLUtil.isNetworkUrl(url)) {
            webView.loadUrl(url);
        }
        return true;
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap bitmap) {
        super.onPageStarted(view, url, bitmap);

        AppLog.debug("AsWebViewClient", "on page onExecute.");
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(android.webkit.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // In release builds the user decides through a dialog that cannot be dismissed; its
        // buttons either proceed with or cancel the load through the handler.
        if (AppConfig.isRelease()) {
            new AlertDialogs.AlertDialogBuilder(webView.getContext())
                    .setTitle(R.string.security_warning_title)
                    .setFormattedMessage(R.string.security_warning_message)
                    .setPositiveButton(R.string.str_continue, v -> proceedSsl(sslErrorHandler, v))
                    .setNegativeButton(R.string.back, v -> cancelSsl(sslErrorHandler, v))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
        } else {
            // Never trust an invalid certificate without asking the user
            sslErrorHandler.cancel();
        }
    }

    private static void proceedSsl(SslErrorHandler sslErrorHandler, View v) {
        sslErrorHandler.proceed();
    }

    private static void cancelSsl(SslErrorHandler sslErrorHandler, View v) {
        sslErrorHandler.cancel();
    }
}
