/*
 * Binds a phone number after a third-party login by posting a JSON body. The body holds the phone,
 * verification code, password, message type, token and openid, together with the common
 * parameters. json builds that object when callService runs. Result maps the verification-related
 * response codes to string resources, and Data carries the returned user id, tokens, pro flag and
 * user name.
 */
package com.minoto.network.service;

import android.util.SparseIntArray;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.CommonParamsBuilder;
import com.minoto.network.R;
import com.minoto.network.RequestBodies;

import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 绑定手机号码
 */
public class ThirdPartyLoginBindPhone extends BaseServiceApi<ThirdPartyLoginBindPhone.Service, ThirdPartyLoginBindPhone.Result> {

    /**
     * Set only in the constructor; nothing in this class changes them afterwards.
     */
    private String phone;
    private String verificationCode;
    private String password;

    private String messageType;
    private String token;
    private String openid;

    public ThirdPartyLoginBindPhone(String phone, String verificationCode, String password,
                                    String messageType,
                                    String token,
                                    String openid) {
        super(Service.class, Result.class, true);
        this.phone = phone;
        this.verificationCode = verificationCode;
        this.password = password;
        this.messageType = messageType;
        this.token = token;
        this.openid = openid;
    }

    private JSONObject json() {
        JSONObject json = new JSONObject();
        try {
            json.put("phoneNumber", phone);
            json.put("code", verificationCode);
            json.put("password", password);
            json.put("messageType", messageType);
            json.put("token", token);
            json.put("openid", openid);
            // The common parameters are added last, and JSONObject.put replaces an existing key,
            // so a common parameter sharing a name with one of the six fields above overwrites it.
            for (Map.Entry<String, String> entry : new CommonParamsBuilder().buildParams().entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(RequestBodies.toRequestBody(json()));
    }

    public static class Result extends BaseResult {

        public Data data;

        public Result() {
            // Codes 2, 8, 25 and 27 all show the same verification-code error text; 26 gives the
            // expired-code text, 3 the empty-phone text and 9 the empty-code text.
            SparseIntArray map = new SparseIntArray();
            map.put(2, R.string.message_verification_code_error);
            map.put(3, R.string.message_phone_empty);
            map.put(8, R.string.message_verification_code_error);
            map.put(9, R.string.message_verification_code_empty);
            map.put(25, R.string.message_verification_code_error);
            map.put(26, R.string.message_verification_code_expiration);
            map.put(27, R.string.message_verification_code_error);
            setMessageMap(map);
        }
    }

    public class Data implements IJsonObject {
        public String phone;
        public int userId;
        public String token;
        public String authToken;
        public String securityToken;
        public boolean isPro;
        public String timestamp;
        public String userName;
    }

    interface Service {
        @POST("/web-api/wx/login/thirdPartyLoginBindPhone.ep")
        Call<String> call(@Body RequestBody requestBody);
    }
}
