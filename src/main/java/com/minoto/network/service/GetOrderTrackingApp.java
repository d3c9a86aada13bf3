/*
 * Retrieves shipment tracking for an order by POSTing the common JSON with orderNumber and
 * shippingNumber. The reply nests three levels: data, then deliveryList with one LogisticsInfo per
 * courier shipment, then each shipment's deliveryNodes. Each node holds a date string and a
 * description.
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

public class GetOrderTrackingApp extends BaseServiceApi<GetOrderTrackingApp.Service, GetOrderTrackingApp.Result> {
    private final String orderNumber, shippingNumber;

    public GetOrderTrackingApp(String orderNumber, String shippingNumber) {
        super(Service.class, Result.class, false);
        this.orderNumber = orderNumber;
        this.shippingNumber = shippingNumber;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody());
    }

    /**
     * Both keys are added in order. If a JSONException occurs, the rest is skipped and the body
     * goes out as built so far. A null argument leaves its key out, because JSONObject.put with
     * null removes the mapping.
     */
    private RequestBody requestBody() {
        JSONObject jsonObject = RequestBodies.buildCommonJson();
        try {
            jsonObject.put("orderNumber", orderNumber);
            jsonObject.put("shippingNumber", shippingNumber);
        } catch (JSONException ignore) {}
        return RequestBodies.toRequestBody(jsonObject);
    }

    interface Service {
        @POST("/phone/getOrderTrackingApp.ep ")
        Call<String> call(@Body RequestBody body);
    }

    public static class Result extends BaseResult {
        public Data data;
    }

    public class Data implements IJsonObject {
        public List<LogisticsInfo> deliveryList;
    }

    public class LogisticsInfo implements IJsonObject {
        public String courierCompany;
        public String courierCompanyName;
        public String courierNumber;

        /**
         * Kept in the order the server sends them; nothing here sorts them by date.
         */
        public List<LogisticsNodeInfo> deliveryNodes;
    }

    public class LogisticsNodeInfo implements IJsonObject {
        /**
         * Held as the server's string; no date parsing happens here.
         */
        public String date;
        public String deliveryNodeDesc;
    }
}
