/*
 * Looks up an order by number with a GET. The reply is read into a string data field plus a
 * success flag.
 */
package com.minoto.network.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class GetOrderInfo extends BaseServiceApi<GetOrderInfo.Service, GetOrderInfo.Result> {

    private final String orderNumber;

    public GetOrderInfo(String orderNumber) {
        super(Service.class, Result.class, false);
        this.orderNumber = orderNumber;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(orderNumber);
    }

    interface Service {
        @GET("/userid/getOrderInfo.ep")
        Call<String> call(@Query("orderNumber") String orderNumber);
    }

    public static class Result extends BaseResult {
        public String data;
        public boolean success;

        /**
         * Stricter than the error code alone: a reply with error code 0 but success false still
         * counts as a failure.
         */
        @Override
        public boolean isSuccessful() {
            return getErrorCode() == 0 && success;
        }
    }
}
