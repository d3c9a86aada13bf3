/*
 * OkHttp interceptor that rebuilds each outgoing URL, appending default query parameters from a
 * map supplied at construction while keeping the parameters already on the URL.
 */
package com.minoto.network.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds default query parameters that the request does not already specify.
 */
public class QueryParamInterceptor implements Interceptor {

    private Map<String, String> params;

    public QueryParamInterceptor(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl httpUrl = addMissingQueryParams(chain.request().url());
        return chain.proceed(chain.request().newBuilder().url(httpUrl).build());
    }

    private HttpUrl addMissingQueryParams(HttpUrl url) {
        HttpUrl.Builder urlBuilder = url.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // A default is added only when the URL has no non-empty value for that key and both
            // key and value are non-empty. For example, default lang=en on '?lang=' yields
            // '?lang=&lang=en', because an empty existing value counts as missing.
            if (TextUtils.isEmpty(url.queryParameter(key))
                    && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                urlBuilder.addQueryParameter(key, value);
            }
        }
        return urlBuilder.build();
    }
}
