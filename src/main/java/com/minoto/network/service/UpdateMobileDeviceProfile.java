/*
 * Sends the device's token, id and client type, plus customer credentials taken from a Layout2
 * profile, as form fields to the device-profile endpoint. The constructor fills every field up
 * front and uses empty strings when there is no profile. Result decides success from a boolean
 * parsed out of the response message rather than from an error code.
 */
package com.minoto.network.service;

import com.minoto.common.AppConfig;
import com.minoto.common.data.model.Layout2;
import com.minoto.common.utils.SafeParser;
import com.minoto.network.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 更新profile
 */
public class UpdateMobileDeviceProfile extends BaseServiceApi<UpdateMobileDeviceProfile
        .Service, UpdateMobileDeviceProfile
        .Result> {


    private final String token;
    private final String deviceId;
    private final String deviceType; // mobile类型
    private final String customerId; // 未登录情况为空字符串
    private final String timestamp;
    private final String securityToken; // 未登录时为空字符串

    public UpdateMobileDeviceProfile(String token, Layout2 profile, String deviceId) {
        super(Service.class, Result.class, false);

        this.token = token;
        this.deviceId = deviceId;
        // deviceType comes from AppConfig.getClientKey(), not from a constructor argument.
        this.deviceType = AppConfig.getClientKey();
        // With no profile, the three credential fields become "", so the request still sends them
        // as empty form values.
        if (profile == null) {
            customerId = "";
            timestamp = "";
            securityToken = "";
        } else {
            // customerId, timestamp and securityToken come from getName, getNote and getSize in
            // that order; keep this pairing if Layout2 changes.
            customerId = profile.getName();
            timestamp = profile.getNote();
            securityToken = profile.getSize();
        }
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(token,
                deviceId,
                deviceType,
                customerId,
                timestamp,
                securityToken);
    }

    public static class Result extends BaseResult {

        public boolean data;

        @Override
        public boolean isSuccessful() {
            // Success depends only on data, so a reply whose message parses as true succeeds
            // whatever its error code.
            return data;
        }

        @Override
        protected void parseResponse(ApiResponse apiResponse) throws Exception {
            // Reads the message text rather than a data field: a message of "true" gives true, and
            // anything that does not parse gives the default false.
            data = SafeParser.parseBooleanOrDefault(apiResponse.message, false);
        }
    }

    interface Service {

        @FormUrlEncoded
        @POST("/web-api/customer/mobile/updateMobileDeviceProfile")
        Call<String> call(@Field("token") String token,
                          @Field("deviceId") String deviceId,
                          @Field("deviceType") String deviceType,
                          @Field("customerId") String customerId,
                          @Field("timestamp") String timestamp,
                          @Field("securityToken") String securityToken);
    }
}
