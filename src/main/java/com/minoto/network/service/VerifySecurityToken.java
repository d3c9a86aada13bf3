/*
 * Asks the server to verify the current session token by posting the shared common request body,
 * and exposes the server's boolean verdict and status string through Result.
 */
package com.minoto.network.service;

import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class VerifySecurityToken extends BaseServiceApi<VerifySecurityToken.Service, VerifySecurityToken.Result> {

    public VerifySecurityToken() {
        super(Service.class, Result.class, false);
    }


    @Override
    protected Call<String> callService(Service service) {

        // No call-specific data is added, so whatever the common body carries is what gets
        // checked.
        return service.call(RequestBodies.buildCommonBody());
    }

    interface Service {

        @POST("/web-api/app/token/verify")
        Call<String> call(@Body RequestBody body);

    }


    /**
     * data stays false if the reply omits it.
     */
    public static class Result extends BaseResult {
        public boolean data;
        public String status;
    }
}
