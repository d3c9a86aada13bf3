/*
 * Fetches the list of products in the maker plan promotion by POSTing the common request body. The
 * product entries arrive as plain strings in Data.productList.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.RequestBodies;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class MakerPlanProductList extends BaseServiceApi<MakerPlanProductList.Service, MakerPlanProductList.Result> {

    public MakerPlanProductList(){
        super(Service.class, Result.class, false);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(RequestBodies.buildCommonBody());
    }

    interface Service {
        @POST("/web-api/app/promotion/makerPlanProductList")
        Call<String> call(@Body RequestBody requestBody);
    }

    public static class Result extends BaseResult {

        public Data data;
    }

    public class Data implements IJsonObject{

        /**
         * The entries are plain strings, with no structure read here.
         */
        public List<String> productList;
    }
}
