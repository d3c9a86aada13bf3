/*
 * Builds a script-enabled WebView from the stored context and loads a page bundled in the app's
 * assets into it, with this object reachable from the page's JavaScript.
 */
package com.minoto.appbase.common;

import android.content.Context;

import com.minoto.uilib.widget.web.BaseWebViewClient;
import com.minoto.uilib.widget.web.LoggingChromeClient;
import com.minoto.uilib.widget.web.WebView;

public class FingerprintWebLoader {

    public Context context;




    public FingerprintWebLoader(Context context) {
        this.context = context;
    }

    public void loadFingerprintPage() {
        final WebView webView = new WebView(context);
        // The bridge is registered before the page is loaded, so the page's scripts can reach this
        // object from their first run.
        webView.addJsBridge(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new LoggingChromeClient());
        webView.setWebViewClient(new BaseWebViewClient());
        webView.loadUrl("file:///android_asset/products/fingerprint2/zno_main.html");
    }


}
