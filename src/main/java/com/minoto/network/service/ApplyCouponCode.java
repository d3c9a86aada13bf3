/*
 * Service call that posts a coupon code and has the reply parsed into
 * GetShoppingCartForCheckOut.Result. The body is the common JSON with the code nested in an
 * 'input' object, and it is rebuilt on every callService call.
 */
package com.minoto.network.service;

import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ApplyCouponCode
        extends BaseServiceApi<ApplyCouponCode.Service, GetShoppingCartForCheckOut.Result> {

    private final String couponCode;

    public ApplyCouponCode(String couponCode) {
        super(ApplyCouponCode.Service.class, GetShoppingCartForCheckOut.Result.class, false);
        this.couponCode = couponCode;
    }

    @Override
    protected Call<String> callService(ApplyCouponCode.Service service) {
        return service.call(requestBody(couponCode));
    }

    interface Service {

        @POST("/web-api/app/couponCode/apply")
        Call<String> call(@Body RequestBody body);
    }

    private static RequestBody requestBody(String couponCode) {
        JSONObject json = RequestBodies.buildCommonJson();
        JSONObject input = new JSONObject();
        try {
            // A null code removes the key, so 'input' is sent as an empty object.
            input.put("couponCode", couponCode);
            json.put("input", input);
        } catch (JSONException e) {
        }
        return RequestBodies.toRequestBody(json);
    }
}
