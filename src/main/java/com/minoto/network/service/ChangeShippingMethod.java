/*
 * Sets the checkout shipping method by a service-level uid and returns the refreshed checkout cart
 * as GetShoppingCartForCheckOut.Result. The uid is sent as selectedShippingServiceLevelUid inside
 * an "input" object added to the common JSON.
 */
package com.minoto.network.service;

import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ChangeShippingMethod extends BaseServiceApi<ChangeShippingMethod.Service, GetShoppingCartForCheckOut.Result>
{
    private final String id;

    public ChangeShippingMethod(String id)
    {
        super(ChangeShippingMethod.Service.class, GetShoppingCartForCheckOut.Result.class, false);
        this.id = id;
    }

    @Override
    protected Call<String> callService(Service service)
    {
        return service.call(requestBody(id));
    }

    interface Service
    {

        @POST("/web-api/app/address/changeShippingMethod")
        Call<String> call(@Body RequestBody requestBody);
    }

    /**
     * Static, so the body depends only on the id passed in.
     */
    private static RequestBody requestBody(String id)
    {
        JSONObject object = RequestBodies.buildCommonJson();
        JSONObject dataJson = new JSONObject();
        try {

            dataJson.put("selectedShippingServiceLevelUid", id);
            // Nested under "input", the same layout as the shipping-address change.
            object.put("input", dataJson);
        } catch (JSONException e) {

        }

        return RequestBodies.toRequestBody(object);
    }
}
