/*
 * WebChromeClient that logs window, focus, JavaScript dialog, permission and console events
 * through AppLog and otherwise keeps the platform behaviour. JavaScript alert and confirm are
 * replaced by app dialogs built with AlertDialogs. Each of these dialogs can be closed only by its
 * buttons, and each button settles the JsResult so the page's script can continue. Prompt,
 * before-unload, file chooser, geolocation and the remaining hooks pass straight to the
 * superclass.
 */
package com.minoto.uilib.widget.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.minoto.common.logging.AppLog;
import com.minoto.uilib.R;
import com.minoto.uilib.widget.dialog.AlertDialogs;

public class LoggingChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTouchIconUrl(android.webkit.WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
    }

    @Override
    public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture,
                                  Message resultMsg) {
        AppLog.debug("WebChromeClient", "Create window...");
        // The default WebChromeClient returns false here, so no new window is opened unless a
        // subclass overrides this method.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onRequestFocus(android.webkit.WebView view) {
        AppLog.debug("WebChromeClient", "Request focus...");
        super.onRequestFocus(view);
    }

    @Override
    public void onCloseWindow(android.webkit.WebView window) {
        AppLog.debug("WebChromeClient", "Close window...");
        super.onCloseWindow(window);
    }

    @Override
    public boolean onJsAlert(android.webkit.WebView view, String url, String message, JsResult result) {
        AppLog.debug("WebChromeClient", "Js alert: " + message);

        // The dialog is not cancelable and ignores touches outside it, so the OK button is the
        // only way to confirm the result.
        new AlertDialogs.AlertDialogBuilder(view.getContext())
                .setMessage(message)
                .setPositiveButton(R.string.ok, v -> confirmJsAlert(result, v))
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .create();
        // Returning true tells the WebView that the app shows the alert itself, so the platform
        // dialog is suppressed and the result must be confirmed here.
        return true;
    }

    private static void confirmJsAlert(JsResult result, View v) {
        // Confirming releases the page's script, which waits on the alert until its result is
        // settled.
        result.confirm();
    }

    @Override
    public boolean onJsConfirm(android.webkit.WebView view, String url, String message, final JsResult result) {
        AppLog.debug("WebChromeClient", "Js confirm: " + message);
        // OK confirms and Cancel cancels, so window.confirm in the page returns true or false;
        // because back and outside touches are disabled, there is no third outcome.
        new AlertDialogs.AlertDialogBuilder(view.getContext())
                .setMessage(message)
                .setPositiveButton(R.string.ok, v -> confirmJsConfirm(result, v))
                .setNegativeButton(R.string.cancel, v -> cancelJsConfirm(result, v))
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .create();
        // True again means the app owns this dialog and settles the JsResult through one of its
        // two buttons.
        return true;
    }

    private static void confirmJsConfirm(JsResult result, View v) {
        result.confirm();
    }

    private static void cancelJsConfirm(JsResult result, View v) {
        // Cancelling makes the page's confirm call return false.
        result.cancel();
    }

    @Override
    public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        AppLog.debug("WebChromeClient", "Js prompt: " + message);
        // This is only logged; the superclass default returns false, so the WebView shows its own
        // prompt dialog.
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(android.webkit.WebView view, String url, String message, JsResult result) {
        AppLog.debug("WebChromeClient", "Js before unload: " + message);
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        AppLog.debug("WebChromeClient", "Permission request");
        super.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        AppLog.debug("WebChromeClient", "Permission request canceled");
        super.onPermissionRequestCanceled(request);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Logs only the message text, not its source line or level; the superclass result decides
        // whether the platform also logs it.
        AppLog.debug("WebChromeClient", "Console message: " + consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return super.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        super.getVisitedHistory(callback);
    }

    @Override
    public boolean onShowFileChooser(android.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // The superclass returns false, so this class never invokes filePathCallback.
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
