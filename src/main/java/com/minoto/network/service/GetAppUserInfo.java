/*
 * Requests the signed-in user's account profile with a POST of the common body. The reply is
 * mapped into UserData: customer id, subscription flag, cart item count, currency settings (code,
 * symbol, fraction digits) and language and country. The constructor also calls
 * setSaveCookies(true). No other endpoint in this group makes that call.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * API name: /frontPages/app/account/getAppUserinfo.ep
 */
public class GetAppUserInfo extends BaseServiceApi<GetAppUserInfo.Service, GetAppUserInfo.Result> {

    public GetAppUserInfo() {
        super(Service.class, Result.class, false);
        setSaveCookies(true);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(RequestBodies.buildCommonBody());
    }

    interface Service {
        @POST("/frontPages/app/account/getAppUserinfo.ep")
        Call<String> call(@Body RequestBody body);
    }

    public static class Result extends BaseResult {
        public UserData data;
    }

    public class UserData implements IJsonObject {
        public String customerId;
        public boolean subscribed;
        public int appCartItemCount;

        public String currencyCode;
        public String currencySymbol;
        /**
         * Number of decimals the currency uses; for example, 2 means amounts display like 9.99.
         */
        public int currencyFractionDigits;

        public String languageCode;
        public String countryCode;
        public String countryName;
        
    }
}
