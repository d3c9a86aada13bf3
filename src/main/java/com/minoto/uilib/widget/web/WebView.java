/*
 * WebView subclass whose every constructor applies the same settings, and which registers bridge
 * objects under one fixed JavaScript name.
 */
package com.minoto.uilib.widget.web;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
        initSettings();
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSettings();
    }

    private void initSettings() {
        // Passing true also removes the disk cache files, so each new instance starts without
        // cached resources.
        clearCache(true);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setDatabaseEnabled(true);
    }

    public void addJsBridge(Object jsBridge) {
        // Page scripts reach the object as window.Android; only its @JavascriptInterface methods,
        // such as WebJsRespond.onRespond, can be called.
        this.addJavascriptInterface(jsBridge, "Android");
    }
}
