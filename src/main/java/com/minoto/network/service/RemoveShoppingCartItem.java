/*
 * Removes items from the shopping cart by posting their ids and parses the reply as a
 * GetShoppingCart.Result, so the caller gets the cart back in that shape. The request body starts
 * from the common fields and adds an item list. projectUid and cversion are added only when they
 * are non-empty.
 */
package com.minoto.network.service;

import android.text.TextUtils;

import com.minoto.network.RequestBodies;

import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class RemoveShoppingCartItem extends BaseServiceApi<RemoveShoppingCartItem.Service, GetShoppingCart.Result> {

    private final List<String> cartItemIds;
    private final String projectUid;
    /**
     * Only the three-argument constructor sets it; when it is null, it is left out of the body.
     */
    private String cversion;

    public RemoveShoppingCartItem(List<String> cartItemIds, String projectUid) {
        super(Service.class, GetShoppingCart.Result.class, false);
        this.cartItemIds = cartItemIds;
        this.projectUid = projectUid;
    }
    public RemoveShoppingCartItem(String cversion, List<String> cartItemIds, String projectUid) {
        super(Service.class, GetShoppingCart.Result.class, false);
        this.cartItemIds = cartItemIds;
        this.projectUid = projectUid;
        this.cversion = cversion;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody(cartItemIds, projectUid));
    }


    /**
     * Each id gets its own object, so ["a","b"] becomes itemList
     * [{"cartItemIds":"a"},{"cartItemIds":"b"}]. An empty list sends an empty itemList, and a null
     * list throws in the loop. A JSONException is swallowed, and the body is sent as built so far.
     */
    private RequestBody requestBody(List<String> cartItemIds, String projectUid) {
        JSONObject jsonRequest = RequestBodies.buildCommonJson();
        JSONArray itemArray = new JSONArray();

        try {
            for (String cartItemId : cartItemIds) {
                JSONObject item = new JSONObject();
                item.put("cartItemIds", cartItemId);
                itemArray.put(item);
            }

            if (!TextUtils.isEmpty(projectUid)) {
                jsonRequest.put("projectUid", projectUid);
            }
            if (!TextUtils.isEmpty(cversion)){
                jsonRequest.put("cversion",cversion);
            }
            jsonRequest.put("itemList", itemArray);
        } catch (JSONException ignored) {

        }
        return RequestBodies.toRequestBody(jsonRequest);

    }


    interface Service {

        @POST("/web-api/app/shoppingcart/removeItem.ep")
        Call<String> call(@Body RequestBody requestBody);
    }
}
