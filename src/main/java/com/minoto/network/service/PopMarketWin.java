/*
 * Asks whether to show the marketing win popup by posting the session email and the device id. It
 * reads back a Data object holding the popWin flag and the user's email and first name. Like
 * PopMarketCoupon, it passes true as the base constructor's third argument.
 */
package com.minoto.network.service;

import com.minoto.common.AppConfig;
import com.minoto.common.data.UserSession;
import com.minoto.common.model.IJsonObject;
import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class PopMarketWin extends BaseServiceApi<PopMarketWin.Service, PopMarketWin.Result> {

    public PopMarketWin() {
        super(Service.class, Result.class, true);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody());
    }


    /**
     * Same body as PopMarketCoupon: a fresh JSONObject without the common request fields, holding
     * only email and deviceId, both read at call time.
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

    /**
     * popWin is the decision flag; email and firstName are returned alongside it.
     */
    public static class Data implements IJsonObject {
        public boolean popWin;
        public String email;
        public String firstName;
    }

    public static class Result extends BaseResult {
        public Data data;
    }

    interface Service {

        @POST("/web-api/winPop/app/popMarketWin.ep")
        Call<String> call(@Body RequestBody body);

    }

}
