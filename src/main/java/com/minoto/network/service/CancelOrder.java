/*
 * Cancels an order by sending its order number and the customer uid as GET query parameters.
 * Success is the boolean success field of the parsed response.
 */
package com.minoto.network.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 取消订单
 */
public class CancelOrder extends BaseServiceApi<CancelOrder.Service, CancelOrder.Result> {

    private final String orderNumber;
    private final String customerUid;

    public CancelOrder(String orderNumber, String customerUid) {
        super(Service.class, Result.class, false);

        this.orderNumber = orderNumber;
        this.customerUid = customerUid;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(orderNumber, customerUid);
    }

    public static class Result extends BaseResult {
        public boolean success;

        @Override
        public boolean isSuccessful() {
            // Success comes from the parsed success flag, not from a numeric code.
            return success;
        }
    }

    interface Service {

        @GET("/userid/cancelOrder.ep")
        Call<String> call(@Query("orderNumber") String orderNumber, @Query("customerUid") String customerUid);
    }
}
