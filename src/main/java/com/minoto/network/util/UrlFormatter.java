package com.minoto.network.util;

import android.text.TextUtils;

/**
 * Turns a link from the server or the app into an absolute URL: a path starting with "/" is put
 * on the site host; anything else is returned as it is.
 */
public class UrlFormatter {

    public static String format(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("/")) {
            return HostConfig.getCdnHost() + url;
        }
        return url;
    }
}
