/*
 * Asks the cloud API for layout templates related to a given template. Template code, cover, size
 * and sheet type go as query parameters of a POST with no body. Where the other endpoints pass a
 * boolean, this one passes BaseResult.API_VERSION_1. Its Result reuses GetTemplateDetail.Result
 * unchanged, so replies parse into that class's fields.
 */
package com.minoto.network.service;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * API name: [cloudapi] 编辑器相关模板 (/layout/get_related_templates)
 */
public class GetRelatedTemplates extends BaseServiceApi<GetRelatedTemplates.Service, GetRelatedTemplates.Result> {

    private String templateCode;
    private String cover;
    private String size;
    private int sheetType;

    public GetRelatedTemplates(String templateCode, String cover, String size, int sheetType) {
        super(Service.class, Result.class, BaseResult.API_VERSION_1);
        this.templateCode = templateCode;
        this.cover = cover;
        this.size = size;
        this.sheetType = sheetType;
    }

    @Override
    protected Call<String> callService(Service service) {
        // Argument order must match the Service signature: template_code, cover, size, sheet_type.
        return service.call(templateCode, cover, size, sheetType);
    }

    interface Service {
        @POST("/cloudapi/layout/get_related_templates")
        Call<String> call(@Query("template_code") String templateCode,
                          @Query("cover") String cover,
                          @Query("size") String size,
                          @Query("sheet_type") int sheetType);
    }

    public static class Result extends GetTemplateDetail.Result{

    }
}
