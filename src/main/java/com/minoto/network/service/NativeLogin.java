/*
 * Logs a user in by email or by phone through the mobile login endpoints and turns the JSON reply
 * into a shared result object. Email posts a form with username and password. Phone posts a JSON
 * body that starts from the common request fields and adds the phone number, check code and
 * password. Both hand their Retrofit Service to the base class through callService, which builds
 * the call from the values captured in the constructor. Their Result subclasses inherit the
 * parsing in NativeLogin.Result, and the phone variant also registers a table that maps server
 * response codes to user-facing messages.
 */
package com.minoto.network.service;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.minoto.common.utils.JsonMapper;
import com.minoto.network.ApiResponse;
import com.minoto.network.R;
import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class NativeLogin {

    /**
     * Shared reply shape for both login variants and for email sign-up, whose Result also extends
     * it.
     */
    public static class Result extends BaseResult {

        public boolean isNewAccount;
        public String token;
        public AsUserVo user;
        public String openid;
        public String cookies;
        /**
         * Starts true and parseResponse never touches it, so it changes only through setBindPhone.
         */
        public boolean isBindPhone = true;

        public boolean isNewAccount() {
            return isNewAccount;
        }

        public AsUserVo getUser() {
            return user;
        }

        public void setUser(AsUserVo user) {
            this.user = user;
        }

        public String getCookies() {
            return cookies;
        }

        public boolean isBindPhone() {
            return isBindPhone;
        }

        public void setBindPhone(boolean bindPhone) {
            isBindPhone = bindPhone;
        }

        /**
         * Reads respCode, respMsg, cookies, isNewAccount and userInfo from the raw message text
         * and leaves token and openid as they were. Missing keys fall back to 0, "" and false, and
         * an empty userInfo leaves user null instead of being mapped.
         */
        @Override
        protected void parseResponse(ApiResponse response) throws Exception {
            JSONObject jsonObject = new JSONObject(response.message);

            this.respCode = jsonObject.optInt("respCode");
            this.respMsg = jsonObject.optString("respMsg");
            this.cookies = jsonObject.optString("cookies");
            this.isNewAccount = jsonObject.optBoolean("isNewAccount", false);
            // optString yields the JSON text of the value whether the server sends userInfo as a
            // nested object or as a string, so JsonMapper receives JSON text in both cases.
            String userInfo = jsonObject.optString("userInfo");
            if (!TextUtils.isEmpty(userInfo)) {
                user = JsonMapper.fromJson(userInfo, AsUserVo.class);
            }
        }
    }

    /**
     * Registers no message table, so its Result keeps only the inherited parsing.
     */
    public static class Email extends BaseServiceApi<NativeLogin.Email.Service, NativeLogin.Email.Result> {

        private final String username;
        private final String password;

        public Email(String username,
                     String password) {
            super(Service.class, Result.class, false);
            this.username = username;
            this.password = password;
        }

        @Override
        protected Call<String> callService(Service service) {
            return service.call(username, password);
        }

        /**
         * Adds nothing, so an email login reply is parsed exactly like NativeLogin.Result.
         */
        public static class Result extends NativeLogin.Result {
        }

        interface Service {

            @FormUrlEncoded
            @POST("/mobile/nativeLogin.ep")
            Call<String> call(@Field("username") String username,
                              @Field("password") String password);

        }

    }

    /**
     * Unlike Email, sends a JSON body rather than form fields, and supplies a code-to-message
     * table through its Result.
     */
    public static class Phone extends BaseServiceApi<NativeLogin.Phone.Service, NativeLogin.Phone.Result> {

        private final String phoneNumber;
        private final String phoneCheckCode;
        private final String password;

        public Phone(String phoneNumber,
                     String phoneCheckCode,
                     String password) {
            super(Service.class, Result.class, false);
            this.phoneNumber = phoneNumber;
            this.phoneCheckCode = phoneCheckCode;
            this.password = password;
        }

        @Override
        protected Call<String> callService(Service service) {
            return service.call(requestBody(phoneNumber, phoneCheckCode, password));
        }

        /**
         * Starts from the common JSON fields and adds phoneNumber, phoneCheckCode and password. If
         * a put throws, the later keys are skipped, but the body is still sent with whatever was
         * added.
         */
        private RequestBody requestBody(String phoneNumber,
                                        String phoneCheckCode,
                                        String password) {
            JSONObject jsonObject = RequestBodies.buildCommonJson();
            try {
                jsonObject.put("phoneNumber", phoneNumber);
                jsonObject.put("phoneCheckCode", phoneCheckCode);
                jsonObject.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return RequestBodies.toRequestBody(jsonObject);
        }

        public static class Result extends NativeLogin.Result {
            public Result() {
                // Maps server respCodes to string resources. Two codes can share one message: 16
                // and 17 both give the phone-not-registered text, and 19 and 20 both give the
                // phone-empty text. A code that is left out, such as 13, gets no entry.
                SparseIntArray messageMap = new SparseIntArray();
                messageMap.put(11, R.string.message_password_empty);
                messageMap.put(12, R.string.message_password_error);
                messageMap.put(14, R.string.message_verification_code_error);        //验证码错误！
                messageMap.put(16, R.string.message_phone_not_register);        //手机未注册账户！
                messageMap.put(17, R.string.message_phone_not_register);        //手机未注册账户！
                messageMap.put(19, R.string.message_phone_empty);        //手机号码为空！
                messageMap.put(20, R.string.message_phone_empty);        //手机号码为空！
                messageMap.put(22, R.string.message_phone_format_error);        //手机号码格式错误。
                messageMap.put(23, R.string.message_verification_code_expiration);        //验证码已过期！
                setMessageMap(messageMap);
            }
        }

        interface Service {

            @POST("/mobile/nativeLoginByPhone.ep")
            Call<String> call(@Body RequestBody requestBody);

        }
    }
}
