/*
 * Service call that posts a coupon code to the confirm endpoint, with the same body shape as the
 * apply call: the common JSON plus an 'input' object holding the code. Unlike the apply call, its
 * reply is parsed into its own Result type rather than the checkout cart result.
 */
package com.minoto.network.service;

import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ApplyCouponCodeConfirm
        extends BaseServiceApi<ApplyCouponCodeConfirm.Service, ApplyCouponCodeConfirm.Result> {

    private final String couponCode;

    public ApplyCouponCodeConfirm(String couponCode) {
        super(ApplyCouponCodeConfirm.Service.class, ApplyCouponCodeConfirm.Result.class, false);
        this.couponCode = couponCode;
    }

    @Override
    protected Call<String> callService(ApplyCouponCodeConfirm.Service service) {
        return service.call(requestBody(couponCode));
    }

    interface Service {

        @POST("/web-api/app/couponCode/applyCodeConfirm")
        Call<String> call(@Body RequestBody body);
    }

    private static RequestBody requestBody(String couponCode) {
        JSONObject json = RequestBodies.buildCommonJson();
        JSONObject input = new JSONObject();
        try {
            input.put("couponCode", couponCode);
            json.put("input", input);
        } catch (JSONException e) {
        }
        return RequestBodies.toRequestBody(json);
    }

    /**
     * Result type for this call, where data is its only field beyond those it inherits from
     * BaseResult.
     */
    public static class Result extends BaseResult {
        public String data;
    }

}
