/*
 * Posts a caller-built JSON object unchanged to the image-mapping save endpoint, without adding
 * the common request fields. Success is read from the reply's isSuccess flag.
 */
package com.minoto.network.service;

import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class SaveImagesMapping extends BaseServiceApi<SaveImagesMapping.Service, SaveImagesMapping.Result> {

    private final JSONObject object;

    public SaveImagesMapping(final JSONObject object) {
        super(SaveImagesMapping.Service.class, SaveImagesMapping.Result.class, false);
        this.object = object;
    }

    @Override
    protected Call<String> callService(SaveImagesMapping.Service service) {
        return service.call(RequestBodies.toRequestBody(object));
    }

    public static class Result extends BaseResult {
        /**
         * isSuccessful returns this flag, so the call counts as failed while it holds its default,
         * false.
         */
        public boolean isSuccess;

        @Override
        public boolean isSuccessful() {
            return isSuccess;
        }
    }

    interface Service {

        @POST("/web-api/fbins/imageMapping/saveMapping.ep")
        Call<String> call(@Body RequestBody body);
    }
}
