/*
 * Requests one page of store-credit history. The offset and page size are fixed at construction
 * and added to the common request JSON. Each returned CreditDetail carries an order number, an
 * amount, a credit type and a numeric date.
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

public class GetStoreCreditsDetails extends BaseServiceApi<GetStoreCreditsDetails.Service, GetStoreCreditsDetails.Result> {

    /**
     * Both paging values are final, so each page needs a new instance. For example, fromIndex 20
     * with countLimit 10 asks for the next ten entries after the first twenty.
     */
    private final int fromIndex;
    private final int countLimit;

    public GetStoreCreditsDetails(int fromIndex, int countLimit){
        super(Service.class, Result.class, false);
        this.fromIndex = fromIndex;
        this.countLimit = countLimit;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody(fromIndex, countLimit));
    }

    interface Service {
        @POST("/web-api/app/credit/getStoreCreditsDetails")
        Call<String> call(@Body RequestBody requestBody);
    }

    /**
     * It is static and takes its inputs as arguments, so it depends only on the two paging values
     * passed in.
     */
    private static RequestBody requestBody(int fromIndex, int countLimit) {
        JSONObject json = RequestBodies.buildCommonJson();
        try {
            json.put("fromIndex", fromIndex);
            json.put("countLimit", countLimit);
        } catch (JSONException ignore) {
            //this can't happen
        }
        return RequestBodies.toRequestBody(json);
    }

    public static class Result extends BaseResult {
        public Data data;
    }

    public class Data implements IJsonObject{

        public List<CreditDetail> items;
    }

    public class CreditDetail implements IJsonObject{

        public String orderNumber;
        public double amount;
        public String creditType;
        /**
         * The date is a long numeric timestamp from the server.
         */
        public long date;
    }
}
