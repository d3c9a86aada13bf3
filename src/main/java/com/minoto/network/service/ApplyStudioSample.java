/*
 * Service call that posts two groups of item ids, one marked checked and one unchecked, as an
 * 'inputList' array next to the common JSON. The reply is parsed into
 * GetShoppingCartForCheckOut.Result.
 */
package com.minoto.network.service;

import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ApplyStudioSample
        extends BaseServiceApi<ApplyStudioSample.Service, GetShoppingCartForCheckOut.Result> {

    private final String[] itemIds;

    /**
     * Expects at least two entries, with index 0 holding the checked ids and index 1 the unchecked
     * ids.
     */
    public ApplyStudioSample(String[] itemIds) {
        super(ApplyStudioSample.Service.class, GetShoppingCartForCheckOut.Result.class, false);
        this.itemIds = itemIds;
    }

    @Override
    protected Call<String> callService(ApplyStudioSample.Service service) {
        return service.call(requestBody(itemIds));
    }

    interface Service {

        @POST("/web-api/app/couponCode/applyStudioSample")
        Call<String> call(@Body RequestBody body);
    }

    private static RequestBody requestBody(String[] itemIds) {
        JSONObject json = RequestBodies.buildCommonJson();
        JSONArray itemIdArray = new JSONArray();
        JSONObject withItemId = new JSONObject();
        JSONObject withOutItemId = new JSONObject();
        try {
            // An empty first entry omits the checked element. For example, {"", "x"} sends only
            // {checked:false, itemIds:"x"}, while {"a", "b"} sends the checked element first and
            // the unchecked one second.
            if(!itemIds[0].isEmpty()) {
                withItemId.put("checked", true);
                withItemId.put("itemIds", itemIds[0]);
                itemIdArray.put(withItemId);
            }
            withOutItemId.put("checked", false);
            withOutItemId.put("itemIds", itemIds[1]);
            itemIdArray.put(withOutItemId);

            json.put("inputList", itemIdArray);
        } catch (JSONException je) {
        }
        return RequestBodies.toRequestBody(json);
    }
}
