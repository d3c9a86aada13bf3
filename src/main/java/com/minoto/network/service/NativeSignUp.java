/*
 * Registers a new account by email or by phone, each as a form-encoded POST built from the values
 * captured in its constructor. Email sends the country, email address, names and the password
 * twice. It reuses NativeLogin.Result, so its reply is parsed like a login reply, including
 * isNewAccount. Phone sends the number, check code and both passwords, and has its own Result,
 * which maps server error codes to messages and parses a smaller set of fields. In both cases the
 * base class calls callService with its Retrofit Service to obtain the call.
 */
package com.minoto.network.service;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.minoto.common.utils.JsonMapper;
import com.minoto.network.ApiResponse;
import com.minoto.network.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class NativeSignUp {

    public static class Email extends BaseServiceApi<Email.Service, Email.Result> {

        /**
         * All seven values are sent as given, with no checks or trimming in this class.
         */
        private final String country;
        private final String email;
        private final String fullName;
        private final String firstName;
        private final String lastName;
        private final String clearTextPassword;
        private final String confirmClearTextPassword;

        public Email(String country,
                     String email,
                     String fullName,
                     String firstName,
                     String lastName,
                     String clearTextPassword,
                     String confirmClearTextPassword) {
            super(Service.class, Result.class, false);
            this.country = country;
            this.email = email;
            this.fullName = fullName;
            this.firstName = firstName;
            this.lastName = lastName;
            this.clearTextPassword = clearTextPassword;
            this.confirmClearTextPassword = confirmClearTextPassword;
        }

        @Override
        protected Call<String> callService(Service service) {
            return service.call(country,
                    email,
                    fullName,
                    firstName,
                    lastName,
                    clearTextPassword,
                    confirmClearTextPassword);
        }

        /**
         * Inherits NativeLogin.Result's parsing, so respCode, cookies, isNewAccount and userInfo
         * come back the same way as after a login.
         */
        public static class Result extends NativeLogin.Result {
        }

        interface Service {

            @FormUrlEncoded
            @POST("/mobile/register.ep")
            Call<String> call(@Field("country") String country,
                              @Field("email") String email,
                              @Field("fullName") String fullName,
                              @Field("firstName") String firstName,
                              @Field("lastName") String lastName,
                              @Field("clearTextPassword") String clearTextPassword,
                              @Field("confirmClearTextPassword") String confirmClearTextPassword);

        }
    }

    /**
     * Phone registration sends four form fields and uses its own Result rather than the login one.
     */
    public static class Phone extends BaseServiceApi<Phone.Service, Phone.Result> {

        private final String phoneNumber;
        private final String phoneCheckCode;
        private final String clearTextPassword;
        private final String confirmClearTextPassword;

        public Phone(String phoneNumber,
                     String phoneCheckCode,
                     String clearTextPassword,
                     String confirmClearTextPassword) {
            super(Service.class, Result.class, false);
            this.phoneNumber = phoneNumber;
            this.phoneCheckCode = phoneCheckCode;
            this.clearTextPassword = clearTextPassword;
            this.confirmClearTextPassword = confirmClearTextPassword;

        }

        @Override
        protected Call<String> callService(Service service) {
            return service.call(phoneNumber,
                    phoneCheckCode,
                    clearTextPassword,
                    confirmClearTextPassword);
        }

        /**
         * Unlike the login result, this one has no isNewAccount or bind-phone flag; it keeps only
         * cookies and the mapped user.
         */
        public static class Result extends BaseResult {
            public String cookies;
            public AsUserVo user;

            public Result() {
                // Several codes share one message: 5, 9 and 23 all give the password-format text,
                // and 17 and 22 both give the phone-format text.
                SparseIntArray messageMap = new SparseIntArray();
                messageMap.put(3, R.string.message_password_empty);
                messageMap.put(5, R.string.message_password_format_error);
                messageMap.put(9, R.string.message_password_format_error);
                messageMap.put(10, R.string.message_verification_code_empty);        //验证码为空！
                messageMap.put(15, R.string.message_phone_empty);        //手机号码为空
                messageMap.put(17, R.string.message_phone_format_error);        //手机号码格式错误
                messageMap.put(22, R.string.message_phone_format_error);        //手机号码格式错误
                messageMap.put(23, R.string.message_password_format_error);
                messageMap.put(25, R.string.message_verification_code_error);        //验证码错误
                messageMap.put(26, R.string.message_verification_code_expiration);        //验证码已过期
                messageMap.put(29, R.string.message_phone_registered);         //手机号已注册
                setMessageMap(messageMap);
            }


            @Override
            protected void parseResponse(ApiResponse response) throws Exception {
                // Same reading as the login parser minus isNewAccount. A missing respCode gives 0,
                // missing strings give "", and an empty userInfo leaves user null.
                JSONObject jsonObject = new JSONObject(response.message);

                this.respCode = jsonObject.optInt("respCode");
                this.respMsg = jsonObject.optString("respMsg");
                this.cookies = jsonObject.optString("cookies");
                String userInfo = jsonObject.optString("userInfo");
                if (!TextUtils.isEmpty(userInfo)) {
                    user = JsonMapper.fromJson(userInfo, AsUserVo.class);
                }
            }
        }

        /**
         * The check code travels under the form field phoneMessage, not phoneCheckCode as in the
         * phone login JSON body, so a rename must keep this wire name.
         */
        interface Service {

            @FormUrlEncoded
            @POST("/mobile/registerByPhone.ep")
            Call<String> call(@Field("phoneNumber") String phoneNumber,
                              @Field("phoneMessage") String phoneCheckCode,
                              @Field("clearTextPassword") String clearTextPassword,
                              @Field("confirmClearTextPassword") String confirmClearTextPassword);

        }


    }
}
