/*
 * Fetches template groups for a sheet type, design size and cover through a GET with three query
 * parameters. After the base parse, each TemplateData in every group's subList is stamped with the
 * request's size, sheet type and cover, plus its group's name as layout. This lets later code use
 * templates without knowing the request that produced them.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class GetTemplateGroup extends BaseServiceApi<GetTemplateGroup.Service, GetTemplateGroup.Result> {

    private int sheetType;
    /**
     * It is kept after the call because parseResponse copies it onto every parsed template.
     */
    private String size, cover;

    public GetTemplateGroup(int sheetType, String size, String cover) {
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
        @GET("/cloudapi/layout/get_template_group")
        Call<String> call(@Query("sheet_type") int sheetType, @Query("size") String size, @Query("cover") String cover);
    }

    /**
     * It is not static, so parseResponse can read the outer request values through
     * GetTemplateGroup.this. Each Result therefore belongs to one GetTemplateGroup instance.
     */
    public class Result extends BaseResult {
        public List<TemplateGroup> data;

        @Override
        protected void parseResponse(ApiResponse response) throws Exception {
            super.parseResponse(response);
            // A missing data list becomes an empty one, so callers always get a non-null list
            // after parsing.
            if (data == null) {
                data = new ArrayList<>();
            }

            for (TemplateGroup tGroup : data) {
                List<TemplateData> tDatas = tGroup.subList;
                // Groups with a null or empty subList are left as they are.
                if (tDatas != null && !tDatas.isEmpty()) {
                    for (TemplateData tData : tDatas) {
                        tData.designSize = GetTemplateGroup.this.size;
                        tData.sheetType = GetTemplateGroup.this.sheetType;
                        tData.cover = GetTemplateGroup.this.cover;
                        // The group's name becomes each template's layout, so templates keep their
                        // grouping once they are flattened out of the group.
                        tData.layout = tGroup.groupName;
                    }
                }
            }
        }
    }

    public class TemplateGroup implements IJsonObject {
        public String groupId;
        public String groupName;
        public List<TemplateData> subList;
    }
}
