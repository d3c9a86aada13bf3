/*
 * Asks the server whether the app should prompt the user for a rating, posting only the common
 * request body. The answer arrives in the reply's data.needRating.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class NeedRating extends BaseServiceApi<NeedRating.Service,
        NeedRating.Result> {

    public NeedRating() {
        super(Service.class, Result.class, false);
    }

    @Override
    protected Call<String> callService(Service service) {
        // No per-request values are added; the body is exactly the shared common fields.
        return service.call(RequestBodies.buildCommonBody());
    }

    public class Data implements IJsonObject {
        public boolean needRating;
    }

    public static class Result extends BaseResult {
        public Data data;
    }

    interface Service {

        @POST("/web-api/app/common/needRating")
        Call<String> call(@Body RequestBody body);
    }

}
