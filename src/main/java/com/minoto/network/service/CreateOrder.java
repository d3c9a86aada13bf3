/*
 * Creates a payment order by posting only the common request body from RequestBodies, so it takes
 * no arguments. The parsed result carries the order as NativeOrder data.
 */
package com.minoto.network.service;

import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class CreateOrder extends BaseServiceApi<CreateOrder.Service, CreateOrder.Result> {

    public CreateOrder() {
        super(CreateOrder.Service.class, CreateOrder.Result.class, false);
    }

    interface Service {

        @POST("/web-api/app/payment/createOrder/")
        Call<String> call(@Body RequestBody requestBody);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(RequestBodies.buildCommonBody());
    }

    public static class Result extends BaseResult {
        public NativeOrder data;
    }
}
