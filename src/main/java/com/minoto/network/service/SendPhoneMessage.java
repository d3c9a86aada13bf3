/*
 * Asks for an SMS for the account pages by posting a JSON body with the phone number and the
 * numeric id of a MessageType. The constructor stores the enum's id rather than the enum itself.
 * requestBody builds the JSON when callService runs, and each Result fills in its code-to-string
 * table when it is created.
 */
package com.minoto.network.service;

import android.util.SparseIntArray;

import com.minoto.network.R;
import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 发送短信，app端的提供给账号相关页面
 */
public class SendPhoneMessage extends BaseServiceApi<SendPhoneMessage.Service, SendPhoneMessage.Result> {

    private final String phoneNumber;
    private final int messageType;

    public SendPhoneMessage(String phoneNumber, MessageType messageType) {
        super(Service.class, Result.class, false);
        this.phoneNumber = phoneNumber;
        // Only the integer id is kept, so SignUp goes out as messageType 4 and ChangePhone as 12.
        this.messageType = messageType.id;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody());
    }

    private RequestBody requestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("messageType", messageType);
        } catch (JSONException e) {
        }
        return RequestBodies.toRequestBody(jsonObject);
    }

    /**
     * Each constant carries the number sent as messageType. The numbers do not follow declaration
     * order, so ordinal() cannot replace id.
     */
    public enum MessageType {
        SignUp(4),
        ForgetPassword(5),
        SignIn(6), /*验证码登录*/
        BindPhone(13),
        ChangePhone(12);

        int id;

        MessageType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static class Result extends BaseResult {

        public String data;

        public Result() {
            // Maps response codes 0 to 3 to string resources and hands the table to setMessageMap,
            // so every new Result carries the same mapping.
            SparseIntArray map = new SparseIntArray();
            map.put(0, R.string.message_phone_empty);
            map.put(1, R.string.message_verification_code_empty);

            map.put(2, R.string.message_phone_registered);/*手机号码已经注册*/
            map.put(3, R.string.message_phone_not_register);/*手机号码不存在，请注册*/
            setMessageMap(map);
        }
    }

    interface Service {

        @POST("/login/customer/sendPhoneMessageApp.ep")
        Call<String> call(@Body RequestBody requestBody);
    }
}
