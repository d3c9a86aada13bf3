/*
 * Asks the server about the upload status of one image id. The id is sent in the form field
 * imageIds[], and the result holds an overall status string and a per-image list of id and boolean
 * status.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class CheckUpload extends BaseServiceApi<CheckUpload.Service, CheckUpload.Result> {

    private final String imageId;

    public CheckUpload(String imageId) {
        super(Service.class, Result.class, false);
        this.imageId = imageId;
    }

    @Override
    protected Call<String> callService(Service service) {
        // Wraps the id in a one-element array; Retrofit sends one imageIds[] field per array
        // element.
        return service.call(new String[]{imageId});
    }

    public static class Result extends BaseResult {

        public String status;
        public List<Data> data;
    }

    public class Data implements IJsonObject {
        public String imageId;
        public boolean status;
    }

    public interface Service {

        @FormUrlEncoded
        @POST("/web-api/image/checkUpload")
        Call<String> call(@Field("imageIds[]") String[] imageIds);
    }
}
