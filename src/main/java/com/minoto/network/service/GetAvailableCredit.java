/*
 * Posts the common body to the credit endpoint and parses two balances, normalCredits and
 * littleSeriesCredits, into Result.data.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * API name: /web-api/app/credit/getAvailableCreditV2
 */
public class GetAvailableCredit extends BaseServiceApi<GetAvailableCredit.Service, GetAvailableCredit.Result> {

    public GetAvailableCredit() {
        super(Service.class, Result.class, false);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(RequestBodies.buildCommonBody());
    }

    interface Service {
        @POST("/web-api/app/credit/getAvailableCreditV2")
        Call<String> call(@Body RequestBody body);
    }

    public static class Result extends BaseResult {
        public Data data;
    }

    public class Data implements IJsonObject {
        /**
         * Both balances are doubles, so fractional values such as 12.5 are kept as sent.
         */
        public double normalCredits;
        public double littleSeriesCredits;
    }

}
