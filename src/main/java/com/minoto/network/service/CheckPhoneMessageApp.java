/*
 * Verifies a code sent by phone message for a phone number and message type. The body is a plain
 * JSON object holding all three values. On success the parsed Data carries the customer's uidpk.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class CheckPhoneMessageApp extends BaseServiceApi<CheckPhoneMessageApp.Service, CheckPhoneMessageApp.Result> {

    private final String phoneNumber;
    private final int messageType;
    private final String phoneCheckCode;

    public CheckPhoneMessageApp(String phoneNumber, SendPhoneMessage.MessageType messageType, String phoneCheckCode) {
        super(CheckPhoneMessageApp.Service.class, CheckPhoneMessageApp.Result.class, false);

        this.phoneNumber = phoneNumber;
        // Only the MessageType's numeric id is kept, and that number is what goes into the body.
        this.messageType = messageType.id;
        this.phoneCheckCode = phoneCheckCode;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody());
    }

    interface Service {

        @POST("/login/customer/checkPhoneMessageApp.ep")
        Call<String> call(@Body RequestBody requestBody);
    }

    private RequestBody requestBody() {
        JSONObject object = new JSONObject();
        try {
            object.put("phoneNumber", phoneNumber);
            object.put("messageType", messageType);
            // The user-entered code is sent under the phoneMessage key.
            object.put("phoneMessage", phoneCheckCode);
        } catch (JSONException e) {

        }

        return RequestBodies.toRequestBody(object);
    }

    /**
     * data is filled by parsing and carries the uidpk.
     */
    public static class Result extends BaseResult {
        public Data data;
    }

    public static class Data implements IJsonObject {
        public String uidpk; // 客户的UID
    }
}
