/*
 * Posts a new password for the customer named by uidpk as a JSON body to the phone password-change
 * endpoint. Result adds no fields, so success rests on BaseResult's own checks.
 */
package com.minoto.network.service;

import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ChangePwdByPhoneApp
        extends BaseServiceApi<ChangePwdByPhoneApp.Service, ChangePwdByPhoneApp.Result> {

    private final String uidpk;
    private final String password;


    public ChangePwdByPhoneApp(String uidpk, String password) {
        super(ChangePwdByPhoneApp.Service.class, ChangePwdByPhoneApp.Result.class, false);
        this.uidpk = uidpk;
        this.password = password;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody());
    }

    /**
     * Builds a plain JSON object without the common fields of RequestBodies.buildCommonJson. A
     * JSONException leaves only the keys put before it.
     */
    private RequestBody requestBody() {
        JSONObject object = new JSONObject();
        try {
            object.put("", uidpk);
            object.put("password", password);
        } catch (JSONException e) {

        }

        return RequestBodies.toRequestBody(object);
    }


    interface Service {
        @POST("/mobile/changePwdByPhoneApp.ep")
        Call<String> call(@Body RequestBody requestBody);
    }

    /**
     * No extra fields: callers learn only whether the change passed the base checks.
     */
    public static class Result extends BaseResult {
    }


}
