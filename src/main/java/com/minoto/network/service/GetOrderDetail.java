/*
 * Loads one order's details by POSTing the common JSON body with an orderNumber field added. The
 * reply's data is parsed as a NativeOrder.
 */
package com.minoto.network.service;

import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GetOrderDetail extends BaseServiceApi<GetOrderDetail.Service, GetOrderDetail.Result> {
    private final String orderNumber;

    public GetOrderDetail(String orderNumber) {
        super(Service.class, Result.class, false);
        this.orderNumber = orderNumber;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody(orderNumber));
    }
    /**
     * Static and stateless: the order number arrives as an argument. A JSONException is ignored. A
     * null orderNumber leaves the key out, because JSONObject.put with a null value removes the
     * mapping.
     */
    private static RequestBody requestBody(String orderNumber) {
        JSONObject jsonObject = RequestBodies.buildCommonJson();
        try {
            jsonObject.put("orderNumber", orderNumber);
        } catch (JSONException ignore) {}
        return RequestBodies.toRequestBody(jsonObject);
    }

    interface Service {
        @POST("/web-api/app/order/getOrderDetail")
        Call<String> call(@Body RequestBody body);
    }

    public static class Result extends BaseResult {
        public NativeOrder data;
    }
}
