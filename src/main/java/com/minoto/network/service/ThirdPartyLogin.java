/*
 * Groups two third-party login requests. Facebook posts a country abbreviation plus the user's
 * third-party id, type, token, e-mail and names as form fields, and parses the reply as a
 * NativeLogin.Result. WeChat posts an authorization code and an app id, and reads user, token and
 * phone-binding details from its Data. Each class builds its Service call from the fields captured
 * in its constructor.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 第三方登陆
 */
public class ThirdPartyLogin {

    /**
     * Facebook登录
     */
    public static class Facebook extends BaseServiceApi<Facebook.Service, Facebook.Result> {

        public static class Params {
            public String thirdPartyUid;
            public String thirdPartyType; // 1 is Facebook
            public String thirdPartyEmail;
            public String thirdPartyToken;
            public String email;
            public String firstName;
            public String lastName;
        }

        private final Params params;
        private final String country; /*国家缩写*/

        public Facebook(Params params, String country) {
            super(Service.class, Result.class, false);

            this.params = params;
            this.country = country;
        }

        @Override
        protected Call<String> callService(Service service) {
            return service.call(country,
                    params.email,
                    params.thirdPartyEmail,
                    params.thirdPartyType,
                    params.thirdPartyUid,
                    params.thirdPartyToken,
                    params.firstName,
                    params.lastName);
        }

        /**
         * Takes all its parsing and success rules from NativeLogin.Result, so Facebook and native
         * logins give the same result shape.
         */
        public static class Result extends NativeLogin.Result {

        }

        interface Service {

            @FormUrlEncoded
            @POST("/mobile/thirdPartyLoginWithCountry.ep")
            Call<String> call(@Field("country") String country,
                              @Field("email") String email,
                              @Field("thirdPartyEmail") String thirdPartyEmail,
                              @Field("thirdPartyType") String thirdPartyType,
                              @Field("thirdPartyUid") String thirdPartyUid,
                              @Field("thirdPartyToken") String thirdPartyToken,
                              @Field("firstName") String firstName,
                              @Field("lastName") String lastName);
        }
    }


    /**
     * Callers put this value in Params.thirdPartyType; the Facebook request does not set it by
     * itself.
     */
    public static final String THIRD_PARTY_TYPE_FACEBOOK = "1";

    /**
     * 微信登录
     */
    public static class WeChat extends BaseServiceApi<WeChat.Service, WeChat.Result> {

        private final String appId;
        private final String code;

        public WeChat(String appId, String code) {
            super(Service.class, Result.class, true);

            this.appId = appId;
            this.code = code;
        }

        @Override
        protected Call<String> callService(Service service) {
            // Arguments follow the Service's order, code then appId, which is the reverse of the
            // constructor's order.
            return service.call(code, appId);
        }

        public static class Result extends BaseResult {
            public Data data;
        }

        /**
         * A non-static inner class of WeChat, so creating one directly needs a WeChat instance.
         */
        public class Data implements IJsonObject {
            public int userId;
            public String openid;
            public String phone;
            public String token;
            public String authToken;
            public String securityToken;
            public String timestamp;
            public boolean isBandPhone; // 是否绑定手机号码
            public boolean isPro;
            public String userName;
        }

        interface Service {
            @FormUrlEncoded
            @POST("/web-api/wx/login/app.ep")
            Call<String> call(@Field("code") String code,
                              @Field("appId") String appId);
        }
    }
}
