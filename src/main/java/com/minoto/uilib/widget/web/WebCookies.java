/*
 * Clears every WebView cookie, choosing the cookie API by platform version and swallowing any
 * failure.
 */
package com.minoto.uilib.widget.web;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.minoto.common.logging.AppLog;

public class WebCookies {
    public static void clearCookies(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A null callback means completion is not reported; flush then writes the now
                // empty store to persistent storage.
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                // Before Lollipop, changes go through CookieSyncManager, which must be created
                // with a context before CookieManager is used.
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
        } catch (Throwable e) {
            // Any Throwable is only logged, so callers never see an exception from this method.
            AppLog.error(e);
        }
    }
}
