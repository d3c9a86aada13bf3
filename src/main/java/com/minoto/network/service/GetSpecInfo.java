/*
 * Downloads the list of specs, each with a name, URL and version, through a parameterless GET.
 * Result counts as successful only when the error code is exactly 0.
 */
package com.minoto.network.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public class GetSpecInfo extends BaseServiceApi<GetSpecInfo.Service, GetSpecInfo.Result> {

    public GetSpecInfo(){
        // Unlike the other services here, which pass false, this one passes true as the third
        // base-class argument.
        super(Service.class, Result.class, true);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call();
    }

    interface Service {
        @GET("/fegate/spec/app/getSpecInfo")
        Call<String> call();
    }

    public static class Result extends BaseResult {
        public List<SpecInfoItem> data;

        /**
         * Success is only error code 0, overriding whatever rule BaseResult uses.
         */
        @Override
        public boolean isSuccessful() {
            return getErrorCode() == 0;
        }
    }

    public class SpecInfoItem {

        public String specName;
        public String specUrl;
        public String specVersion;
    }
}
