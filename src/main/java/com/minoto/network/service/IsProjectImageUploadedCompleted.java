/*
 * Asks the server whether all images of one or more projects have been uploaded. It sends the
 * project IDs as one comma-joined query parameter and reads an XML reply with dom4j. The root's
 * "state" attribute decides success, and each child element becomes a ProjectImageStatus stored in
 * a map keyed by project ID.
 */
package com.minoto.network.service;

import android.text.TextUtils;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.model.IJsonObject;
import com.minoto.common.utils.SafeParser;
import com.minoto.network.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class IsProjectImageUploadedCompleted extends BaseServiceApi<IsProjectImageUploadedCompleted.Service, IsProjectImageUploadedCompleted.Result> {

    private String projectIds;
    public IsProjectImageUploadedCompleted(String... projectIds){
        super(Service.class, Result.class, false);
        // It joins with commas and then drops the trailing one. For example, ("a", "b") becomes
        // "a,b," and then "a,b". No IDs gives "".
        StringBuilder builder = new StringBuilder();
        for(String projectId : projectIds){
            builder.append(projectId).append(",");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        this.projectIds = builder.toString();
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(this.projectIds);
    }

    interface Service {
        @GET("/frontPages/isProjectImageUploadedCompleted.ep")
        Call<String> call(@Query("projectIds") String projectIds);
    }

    public static class Result extends BaseResult {

        private boolean state;
        private Map<String, ProjectImageStatus> imageStatuses = new HashMap<>();

        /**
         * Success comes only from the XML state attribute and ignores any error code.
         */
        @Override
        public boolean isSuccessful(){
            return state;
        }

        @Override
        protected void parseResponse(ApiResponse response) {
            try {
                Document document = DocumentHelper.parseText(response.message);
                Element root = document.getRootElement();

                // Only a state of exactly "success" counts as success. A missing attribute leaves
                // state false.
                state = TextUtils.equals("success",root.attributeValue("state"));
                List<Element> envelopes = root.elements();
                for (Element element : envelopes){
                    ProjectImageStatus status = new ProjectImageStatus();
                    status.parse(element);
                    // Entries with the same projectId overwrite one another, and the last one in
                    // document order wins.
                    imageStatuses.put(status.projectId(), status);
                }

            } catch (DocumentException e) {
                // A parse failure is logged, not thrown. State then stays false and the map keeps
                // whatever was added before the failure.
                ErrorLogger.log(e);
            }
        }

        public Map<String, ProjectImageStatus> imageStatuses(){
            return imageStatuses;
        }
    }

    public static class ProjectImageStatus implements IJsonObject {

        private String projectId;
        private boolean isAllImageUploaded;

        protected void parse(Element element){
            projectId = element.element("projectId").getText();
            // Text that cannot be parsed as a boolean falls back to false, so the project is
            // treated as not fully uploaded.
            isAllImageUploaded = SafeParser.parseBooleanOrDefault(element.element("isAllImageUploaded").getText(), false);
        }

        public String projectId(){
            return projectId;
        }

        public boolean isAllImageUploaded(){
            return isAllImageUploaded;
        }
    }
}
