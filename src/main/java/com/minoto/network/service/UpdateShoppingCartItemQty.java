/*
 * Updates cart item quantities by posting the common JSON with an itemList built from a map of
 * cart item ids to new quantities. The reply is parsed as a GetShoppingCart.Result. The optional
 * cversion string is added to the top level of the body only when it is non-empty.
 */
package com.minoto.network.service;

import android.text.TextUtils;

import com.minoto.network.RequestBodies;

import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class UpdateShoppingCartItemQty extends BaseServiceApi<UpdateShoppingCartItemQty.Service, GetShoppingCart.Result> {

    /**
     * Keys are cart item ids sent as cartItemIds; values are the new quantity for each item.
     */
    private final Map<String, Integer> qtys;
    private String cversion;

    public UpdateShoppingCartItemQty(Map<String, Integer> qtys) {
        super(Service.class, GetShoppingCart.Result.class, false);

        this.qtys = qtys;
    }

    public UpdateShoppingCartItemQty(String cversion, Map<String, Integer> qtys) {
        super(Service.class, GetShoppingCart.Result.class, false);

        this.qtys = qtys;
        this.cversion = cversion;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody());
    }

    private RequestBody requestBody() {
        JSONObject body = RequestBodies.buildCommonJson();
        JSONArray itemList = new JSONArray();
        try {
            // Example: {"a": 2} with cversion "v1" gives the common fields plus cversion "v1" and
            // itemList [{"cartItemIds":"a","updatedQty":2}].
            for (Map.Entry<String, Integer> entry : qtys.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("cartItemIds", entry.getKey());
                item.put("updatedQty", entry.getValue());
                // This is written inside the loop, so an empty map sends no cversion even when one
                // was given; with entries, it is set once per entry to the same value.
                if (!TextUtils.isEmpty(cversion)) {
                    body.put("cversion", cversion);
                }
                itemList.put(item);
            }
            body.put("itemList", itemList);
        } catch (JSONException e) {
        }
        return RequestBodies.toRequestBody(body);
    }

    interface Service {

        @POST("/web-api/app/shoppingcart/updateItemQty.ep")
        Call<String> call(@Body RequestBody requestBody);
    }
}
