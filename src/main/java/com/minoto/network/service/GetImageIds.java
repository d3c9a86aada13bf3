/*
 * Asks the server for a batch of image ids with a GET. The imageIdCount parameter is the requested
 * count.
 */
package com.minoto.network.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class GetImageIds extends BaseServiceApi<GetImageIds.Service, GetImageIds.Result> {

    /**
     * Kept as a String and passed on unchanged, with no numeric check here: "10" is sent as
     * imageIdCount=10.
     */
    private final String count;

    public GetImageIds(String count) {
        super(Service.class, Result.class, false);
        this.count = count;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(count);
    }

    interface Service {
        @GET("/phone/getBatchImageIds.ep")
        Call<String> call(@Query("imageIdCount") String count);
    }

    public static class Result extends BaseResult {
        /**
         * Read from a top-level imageIds key, not from a data wrapper like most results here.
         */
        public List<String> imageIds;
    }
}
