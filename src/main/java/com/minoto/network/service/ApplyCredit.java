/*
 * Service call that posts a credit value and has the reply parsed into
 * GetShoppingCartForCheckOut.Result. The string given to the constructor is nested as 'credit'
 * inside an 'input' object added to the common JSON.
 */
package com.minoto.network.service;

import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ApplyCredit extends BaseServiceApi<ApplyCredit.Service, GetShoppingCartForCheckOut.Result> {

    private final String credit;

    public ApplyCredit(String credit) {
        super(ApplyCredit.Service.class, GetShoppingCartForCheckOut.Result.class, false);
        this.credit = credit;
    }

    @Override
    protected Call<String> callService(ApplyCredit.Service service) {
        return service.call(requestBody(credit));
    }

    interface Service {

        @POST("/web-api/app/credit/apply")
        Call<String> call(@Body RequestBody body);
    }

    private static RequestBody requestBody(String credit) {
        JSONObject json = RequestBodies.buildCommonJson();
        JSONObject input = new JSONObject();
        try {
            // The value is sent as a JSON string rather than a number, so its exact text comes
            // from the caller, and a null value drops the key.
            input.put("credit", credit);
            json.put("input", input);
        } catch (JSONException e) {
        }
        return RequestBodies.toRequestBody(json);
    }
}
