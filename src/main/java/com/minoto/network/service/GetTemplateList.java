/*
 * Fetches a flat template list for a sheet type, design size and cover through a GET with three
 * query parameters. After the base parse, each returned TemplateData is stamped with those request
 * values so it carries its own context.
 */
package com.minoto.network.service;

import com.minoto.network.ApiResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class GetTemplateList extends BaseServiceApi<GetTemplateList.Service, GetTemplateList.Result> {

    private int sheetType;
    private String size, cover;

    public GetTemplateList(int sheetType, String size, String cover) {
        super(Service.class, Result.class, BaseResult.API_VERSION_1);
        this.sheetType = sheetType;
        this.size = size;
        this.cover = cover;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(sheetType, size, cover);
    }

    interface Service {
        @GET("/cloudapi/layout/get_template")
        Call<String> call(@Query("sheet_type") int sheetType, @Query("size") String size, @Query("cover") String cover);
    }

    /**
     * It is not static so that parseResponse can reach the outer request fields through
     * GetTemplateList.this.
     */
    public class Result extends BaseResult {
        public List<TemplateData> data;

        @Override
        protected void parseResponse(ApiResponse response) throws Exception {
            super.parseResponse(response);

            // Unlike GetTemplateGroup, a null data list is left as null here, and no layout is
            // set.
            if (data != null && !data.isEmpty()) {
                for (TemplateData tData : data) {
                    tData.designSize = GetTemplateList.this.size;
                    tData.sheetType = GetTemplateList.this.sheetType;
                    tData.cover = GetTemplateList.this.cover;
                }
            }
        }
    }
}
