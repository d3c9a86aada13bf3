/*
 * Requests a marketing-popup coupon by posting the session user's email and the device id to the
 * winPop coupon endpoint. Unlike the login and sign-up calls, it passes true as the base
 * constructor's third argument. The reply's data is kept as a raw string.
 */
package com.minoto.network.service;

import com.minoto.common.AppConfig;
import com.minoto.common.data.UserSession;
import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class PopMarketCoupon extends BaseServiceApi<PopMarketCoupon.Service, PopMarketCoupon.Result> {

    public PopMarketCoupon() {
        super(Service.class, Result.class, true);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody());
    }


    /**
     * Built from an empty JSONObject instead of the common request fields, so only email and
     * deviceId are sent; a JSONException leaves out the remaining key.
     */
    private static RequestBody requestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", UserSession.getEmail());
            jsonObject.put("deviceId", AppConfig.getGuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBodies.toRequestBody(jsonObject);
    }

    public static class Result extends BaseResult {
        public String data;
    }

    interface Service {

        @POST("/web-api/winPop/app/coupon.ep")
        Call<String> call(@Body RequestBody body);
    }
}
