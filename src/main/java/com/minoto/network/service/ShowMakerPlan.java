/*
 * Posts the common request body to the promotion endpoint and reads back whether the maker plan
 * should show. Result accepts error code 1560 as success in addition to whatever BaseResult counts
 * as success.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ShowMakerPlan extends BaseServiceApi<ShowMakerPlan
        .Service, ShowMakerPlan
        .Result> {

    public ShowMakerPlan() {
        super(Service.class, Result.class, false);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(RequestBodies.buildCommonBody());
    }

    public static class Result extends BaseResult {

        @Override
        public boolean isSuccessful() {
            return super.isSuccessful() || getErrorCode() == 1560;
        }
        public Data data;
    }

    /**
     * Declared static at the outer level, so it can be created without any ShowMakerPlan instance.
     */
    public static class Data implements IJsonObject {
        public boolean makerPlan;
    }

    interface Service {
        @POST("/web-api/app/promotion/showMakerPlanOrFreeLbb")
        Call<String> call(@Body RequestBody requestBody);
    }
}
