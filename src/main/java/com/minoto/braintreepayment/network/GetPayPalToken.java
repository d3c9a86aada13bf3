/*
 * Defines the backend call that issues a Braintree client token. The shared common request body is
 * posted with no extra fields, and the reply is parsed into Result, whose data.token
 * BraintreeClient caches and passes to the Braintree SDK.
 */
package com.minoto.braintreepayment.network;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.RequestBodies;
import com.minoto.network.service.BaseResult;
import com.minoto.network.service.BaseServiceApi;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GetPayPalToken extends BaseServiceApi {

    @Override
    protected Call callService(Object service) {
        return callToken((TokenService) service);
    }

    public GetPayPalToken() {
        super(TokenService.class, Result.class, false);
    }

    protected Call<String> callToken(TokenService service) {
        return service.postToken(RequestBodies.buildCommonBody());
    }

    /**
     * Reply payload; data or token may be missing, which BraintreeClient treats as a failed fetch.
     */
    public class Data implements IJsonObject {
        public String token;
    }

    public static class Result extends BaseResult {
        public Data data;
    }

    interface TokenService {
        @POST("/web-api/app/payment/braintree-paypal/token")
        Call<String> postToken(@Body RequestBody body);
    }
}
