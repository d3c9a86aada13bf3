/*
 * Sends log hits as GET requests to /b.htm on the current environment's base URL, with no parsed
 * result type. One constructor takes key/value pairs that become query parameters, and the other
 * takes a prebuilt query string. Exactly one of params and data is set, and callService picks the
 * request from whichever is present.
 */
package com.minoto.network.service;

import android.text.TextUtils;

import com.minoto.network.ApiResponse;
import com.minoto.network.NetworkEnvironment;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class NginxLogger extends BaseRawResponseServiceApi<NginxLogger.Service> {

    private final String data;
    private final Map<String, String> params;

    public NginxLogger(Map<String, String> params) {
        super(Service.class,
                NetworkEnvironment.getInstance().getInfo().getBaseUrl());
        this.params = params;
        this.data = null;
    }

    public NginxLogger(String data) {
        super(Service.class,
                NetworkEnvironment.getInstance().getInfo().getBaseUrl());
        this.params = null;
        this.data = data;
    }

    @Override
    protected Call<String> callService(Service service) {
        // With data "a=1&b=2" the second branch requests baseUrl + "/b.htm?a=1&b=2", appending
        // data as is, so it must already be URL-encoded. A null map together with empty data
        // returns null.
        if (params != null)
            return service.call(params);
        else if (!TextUtils.isEmpty(data))
            return service.call(NetworkEnvironment.getInstance().getInfo().getBaseUrl() + "/b.htm?" + data);
        else
            return null;
    }

    @Override
    public ApiResponse sync() {
        return super.sync(false);
    }

    interface Service {

        @GET("/b.htm")
        Call<String> call(@QueryMap Map<String, String> keyValue);

        @GET
        Call<String> call(@Url String data);
    }


}
