/*
 * Fetches studio sample items from a shopping-cart endpoint and parses the reply into
 * GetShoppingCart.Result, so it yields the same cart-group data model.
 */
package com.minoto.network.service;

import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The second type argument is GetShoppingCart.Result, so callers read sample items through the
 * same Data and CartItemsGroup types as the cart.
 */
public class GetStudioSampleItems extends BaseServiceApi<GetStudioSampleItems.Service, GetShoppingCart.Result> {

    public GetStudioSampleItems(){
        super(Service.class, GetShoppingCart.Result.class, false);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(RequestBodies.buildCommonBody());
    }

    interface Service {
        @POST("/web-api/app/shoppingcart/getStudioSampleItems.ep")
        Call<String> call(@Body RequestBody requestBody);
    }
}
