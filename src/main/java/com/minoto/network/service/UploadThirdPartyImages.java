/*
 * Sends a batch of image URLs for one platform id as a form-encoded POST and hands back the raw
 * response text, with no parsing into a result type.
 */
package com.minoto.network.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class UploadThirdPartyImages extends BaseRawResponseServiceApi<UploadThirdPartyImages.Service> {
    private final int platformId;
    private final String[] urls;

    public UploadThirdPartyImages(int platformId, String[] urls) {
        super(Service.class);
        this.platformId = platformId;
        this.urls = urls;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(platformId, urls);
    }

    interface Service {

        /**
         * Retrofit expands the array into one repeated "urls[]" field per element, and platformId
         * is sent as its decimal text.
         */
        @FormUrlEncoded
        @POST("/web-api/img/uploadThirdPartyImages")
        Call<String> call(@Field("platformId") int platformId, @Field("urls[]") String[] urls);
    }
}
