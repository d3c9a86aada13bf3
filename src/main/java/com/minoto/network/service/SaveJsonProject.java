/*
 * Saves a project as form-encoded fields through one of two POST endpoints. It uses the endpoint
 * with a guid segment only when a non-empty guid was given. Project collects the image, request
 * key, title and JSON strings, and turns them into the form map when the call is made. callService
 * passes that map, the user id and the project type to the chosen Service method. Result counts
 * the 200 code, and the two codes that hasCart and hasOrder report, as success, and carries the
 * returned guid in Data.
 */
package com.minoto.network.service;

import android.text.TextUtils;

import com.minoto.common.model.IJsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 保存Json格式的Project
 */
public class SaveJsonProject extends BaseServiceApi<SaveJsonProject.Service, SaveJsonProject.Result> {

    private final String userId;
    private final String projectType;
    private final Project project;
    /**
     * The three-argument constructor leaves this empty, which sends the request to the no-guid
     * endpoint.
     */
    private final String guid;

    public SaveJsonProject(String userId, String projectType, Project project) {
        this(userId, projectType, project, "");
    }

    public SaveJsonProject(String userId, String projectType, Project project, String guid) {
        super(Service.class, Result.class, false);
        this.userId = userId;
        this.projectType = projectType;
        this.project = project;
        this.guid = guid;
    }

    @Override
    protected Call<String> callService(Service service) {
        // TextUtils.isEmpty is true for both null and "", so either value selects the URL without
        // a guid segment.
        if (TextUtils.isEmpty(guid)) {
            return service.call(userId, projectType, project.build());
        } else {

            // Path values bind by annotation name, so passing projectType before guid still puts
            // guid ahead of projectType in the URL.
            return service.call(userId, projectType, guid, project.build());
        }
    }

    public static class Result extends BaseResult {

        public Data data;

        @Override
        public boolean isSuccessful() {
            // Error codes -113 and -114 also count as success, so a caller has to check hasCart or
            // hasOrder to tell them apart from a plain 200.
            return 200 == errorCode || hasCart() || hasOrder();
        }

        public boolean hasCart() {
            return errorCode == -113;
        }

        public boolean hasOrder() {
            return errorCode == -114;
        }

        public class Data implements IJsonObject {
            public String guid;
        }
    }

    interface Service {

        /**
         * 没有guid时保存
         */
        @FormUrlEncoded
        @POST("/general/mobile/json/{userId}/project/{projectType}")
        Call<String> call(@Path("userId") String userId,
                          @Path("projectType") String projectType,
                          @FieldMap Map<String, String> projectFiles);

        /**
         * 按guid保存
         */
        @FormUrlEncoded
        @POST("/general/mobile/json/{userId}/project/{guid}/{projectType}")
        Call<String> call(@Path("userId") String userId,
                          @Path("projectType") String projectType,
                          @Path("guid") String guid,
                          @FieldMap Map<String, String> projectFiles);
    }


    public static class Project {

        private final String encodeImage;
        private final String requestKey;
        private final String title;
        private final String projectJson;
        private final String skuJson;

        public Project(String encodeImage, String requestKey, String title, String projectJson, String skuJson) {
            this.encodeImage = encodeImage;
            this.requestKey = requestKey;
            this.title = title;
            this.projectJson = projectJson;
            this.skuJson = skuJson;
        }

        /**
         * 组装表单参数
         */
        private Map<String, String> build() {
            Map<String, String> map = new HashMap<>();
            // The keys become the form field names exactly as written, so the lower-case
            // encodeimage differs in case from the camel-case keys below it.
            map.put("encodeimage", encodeImage);
            map.put("requestKey", requestKey);
            map.put("title", title);
            map.put("projectJson", projectJson);
            map.put("skuJson", skuJson);
            return map;
        }
    }
}
