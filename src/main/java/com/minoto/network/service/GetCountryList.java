/*
 * Lists countries grouped by sales area for one language, using a GET that carries languageCode.
 * Result.data is a list of AreaData; each holds an ordering value and CountryData entries with
 * currency and language codes. Success is judged by the error code alone.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * API name /web-api/i18n/currency/countrylist.ep
 */
public class GetCountryList extends BaseServiceApi<GetCountryList.Service, GetCountryList.Result> {
    private String languageCode;

    public GetCountryList(String languageCode) {
        super(Service.class, Result.class, true);
        this.languageCode = languageCode;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(languageCode);
    }

    interface Service {
        @GET("/web-api/i18n/currency/countrylist.ep")
        Call<String> call(@Query("languageCode") String languageCode);
    }

    public static class Result extends BaseResult {
        public List<AreaData> data;

        /**
         * Replaces the inherited success check: error code 0 counts as success whatever else the
         * reply holds, and any other code is a failure.
         */
        @Override
        public boolean isSuccessful() {
            return getErrorCode() == 0;
        }
    }

    public class AreaData implements IJsonObject {
        public int areaId;
        public String areaCode;
        public String areaName;
        /**
         * Sort key supplied by the server; the list is not reordered by this code.
         */
        public int displayOrder;
        public List<CountryData> countryDataDtoList;
    }

    /**
     * Static, unlike AreaData, so instances can be created without an enclosing GetCountryList.
     */
    public static class CountryData implements IJsonObject {
        public int areaId;
        public String areaCode;
        public String areaName;
        public String countryCode;
        public String countryName;
        public String countryShortName;
        public String currencyCode;
        public String currencySymbol;
        public String languageCode;
    }
}
