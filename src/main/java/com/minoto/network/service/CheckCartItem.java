/*
 * Marks a set of cart items checked or unchecked in one request and returns the updated cart as
 * GetShoppingCart.Result. Each CheckItem becomes one object in itemList, and a single checked flag
 * covers the whole list, both added to the common JSON.
 */
package com.minoto.network.service;

import com.minoto.network.RequestBodies;

import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class CheckCartItem extends BaseServiceApi<CheckCartItem.Service, GetShoppingCart.Result> {

    private boolean checked;
    private List<CheckItem> checkItems;

    public CheckCartItem(List<CheckItem> checkItems, boolean checked) {
        super(Service.class, GetShoppingCart.Result.class, false);
        this.checkItems = checkItems;
        this.checked = checked;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody());
    }

    interface Service {

        @POST("/pcweb-api/app/shoppingcart/checkCartItem.ep")
        Call<String> call(@Body RequestBody requestBody);
    }

    /**
     * For example, items "a" and "b" with checked true give itemList
     * [{"cartItemIds":"a"},{"cartItemIds":"b"}] and "checked": true. An empty list sends an empty
     * array.
     */
    private RequestBody requestBody() {
        JSONObject object = RequestBodies.buildCommonJson();
        JSONArray itemList = new JSONArray();

        try {
            for (CheckItem checkItem : checkItems) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cartItemIds", checkItem.cartItemIds);
                itemList.put(jsonObject);
            }

            object.put("itemList", itemList);
            object.put("checked", checked);
        } catch (JSONException e) {

        }

        return RequestBodies.toRequestBody(object);
    }

    /**
     * One entry per cart item, holding the id string sent as cartItemIds.
     */
    public static class CheckItem {
        public String cartItemIds;
    }
}
