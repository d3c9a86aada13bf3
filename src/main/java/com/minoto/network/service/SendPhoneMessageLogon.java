/*
 * Asks for a login-page SMS by posting the phone number and MessageType id to its own endpoint. It
 * reuses SendPhoneMessage's enum and Result, so replies get the same code-to-string table.
 */
package com.minoto.network.service;

import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 用于登陆页面的发送短信
 */
public class SendPhoneMessageLogon extends BaseServiceApi<SendPhoneMessageLogon.Service, SendPhoneMessage.Result> {

    private final String phoneNumber;
    private final int messageType;

    public SendPhoneMessageLogon(String phoneNumber, SendPhoneMessage.MessageType messageType) {
        super(Service.class, SendPhoneMessage.Result.class, false);
        this.phoneNumber = phoneNumber;
        this.messageType = messageType.getId();
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody());
    }

    private RequestBody requestBody() {
        // Starts from the common JSON in RequestBodies rather than an empty object as
        // SendPhoneMessage does, so the common fields travel with the phone number and type.
        JSONObject jsonObject = RequestBodies.buildCommonJson();
        try {
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("messageType", messageType);
        } catch (JSONException e) {
        }
        return RequestBodies.toRequestBody(jsonObject);
    }

    interface Service {

        @POST("/mobile/sendPhoneMessageLogon.ep")
        Call<String> call(@Body RequestBody requestBody);
    }

}
