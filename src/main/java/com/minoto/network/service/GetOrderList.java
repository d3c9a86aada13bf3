/*
 * Pages through the user's orders with a POST of the common JSON, a page number and an optional
 * status filter. Result.data.orderList holds the NativeOrder entries for that page.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.RequestBodies;

import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GetOrderList extends BaseServiceApi<GetOrderList.Service, GetOrderList.Result> {
    private final int page;
    /**
     * -1 means "no status filter"; the one-argument constructor uses it.
     */
    private final int status;

    public GetOrderList(int page) {
        this(page, -1);
    }

    public GetOrderList(int page, int status) {
        super(Service.class, Result.class, false);
        this.page = page;
        this.status = status;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody(page));
    }

    /**
     * page comes in as an argument, while status is read from the field. GetOrderList(2) sends
     * {...common, "page":2}, and GetOrderList(2, 3) also adds "status":3. Any status other than
     * -1, including 0, is sent.
     */
    private RequestBody requestBody(int page) {
        JSONObject jsonObject = RequestBodies.buildCommonJson();
        try {
            jsonObject.put("page", page);
            if (status != -1) {
                jsonObject.put("status", status);
            }
        } catch (JSONException ignore) {}
        return RequestBodies.toRequestBody(jsonObject);
    }

    interface Service {
        @POST("/web-api/app/order/getOrderList")
        Call<String> call(@Body RequestBody body);
    }

    public static class Result extends BaseResult {
        public Data data;
    }

    public class Data implements IJsonObject {
        public List<NativeOrder> orderList;
    }
}
