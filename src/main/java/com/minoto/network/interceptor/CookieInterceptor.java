/*
 * OkHttp interceptor that lets each request proceed unchanged and then reads the response's
 * set-cookie headers. It merges their semicolon-separated parts into one string and stores that
 * string in cookie preferences under the request's full URL and, when non-empty, its host. The
 * response is returned as received.
 */
package com.minoto.network.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.minoto.common.model.Prefs;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookieInterceptor implements Interceptor {

    private Context context;

    public CookieInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        Response response = chain.proceed(request);

        if (!response.headers("set-cookie").isEmpty()) {
            String changedCookie = mergeCookieValues(response.headers("set-cookie"));
            storeCookies(request.url().toString(), request.url().host(), changedCookie);
        }

        return response;
    }

    /**
     * Each header is split on ';' and its parts go into a HashSet, so repeats across headers
     * collapse and the output order is unspecified. For example, 'a=1; Path=/' and 'b=2; Path=/'
     * give the three parts 'a=1', ' Path=/' and 'b=2'.
     */
    private String mergeCookieValues(List<String> cookies) {
        StringBuilder sb = new StringBuilder();
        Set<String> set = new HashSet<String>();
        for (String header : cookies) {
            String[] cookieArray = header.split(";");
            for (String cookie : cookieArray) {
                if (!set.contains(cookie)) {
                    set.add(cookie);
                }
            }
        }

        for (String s : set) {
            sb.append(s).append(";");
        }

        // Drops the ';' that the loop appends after the last part.
        int last = sb.lastIndexOf(";");
        if (sb.length() - 1 == last) {
            sb.deleteCharAt(last);
        }
        return sb.toString();
    }

    private void storeCookies(String url, String host, String cookies) {
        // An empty or null URL throws here, after the response has already been received.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url is null.");
        }

        Prefs.CookiesPrefs.putCookie(context, url, cookies);
        if (!TextUtils.isEmpty(host)) {
            Prefs.CookiesPrefs.putCookie(context, host, cookies);
        }
    }

}
