/*
 * Submits a user feedback form as URL-encoded fields and reads an XML reply. Feedback holds a
 * dozen string fields that start as empty strings; most setters turn null into "", while the user
 * name and id setters substitute a client-key-based placeholder for empty input. build() copies
 * every field into the form map, and Result.parseResponse extracts the state attribute plus the
 * code and message elements that isSuccessful checks.
 */
package com.minoto.network.service;

import android.text.TextUtils;

import com.minoto.common.AppConfig;
import com.minoto.network.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class UserFeedback extends BaseServiceApi<UserFeedback.Service, UserFeedback.Result> {

    private final Feedback feedback;

    /**
     * Keeps the Feedback reference, so changes made to it before the request is created still
     * reach the form.
     */
    public UserFeedback(Feedback feedback) {
        super(Service.class, Result.class, false);
        this.feedback = feedback;
    }


    @Override
    protected Call<String> callService(Service service) {
        return service.call(feedback.build());
    }

    /**
     * Fields are public and can be assigned directly, bypassing the setters' null handling.
     */
    public static class Feedback {

        // This is a request for enhancement(功能提交）.
        public String featureRequest = "";

        // This is a bug report（Bug提交）.
        public String bug = "";


        // This is a question（问题提交）.
        public String question = "";

        // The user name（用于追查问题）.
        public String userName = "";

        // The user ID（用于追查问题）.
        public String userId = "";

        // The  product sku id（用于追查问题）.
        public String sku = "";

        // The product  name（用于追查问题）.
        public String projectName = "";

        // The product that is been submitted(web版本提交上来的）（用于追查问题）.
        public String webClientId = "";

        // The user email（用于追查问题）.
        public String userEmail = "";

        // The project id（用于追查问题）.
        public String projectId = "";

        // The model and operating system version（如，Samsung Android 2.3.5）（用于追查问题）.
        public String os = "";

        // The user device id（用于追查问题）.
        public String deviceId = "";

        public void setFeatureRequest(String val) {
            if (val == null) featureRequest = "";
            else featureRequest = val;
        }

        public void setBug(String val) {
            if (val == null) bug = "";
            else bug = val;
        }

        public void setQuestion(String val) {
            if (val == null) question = "";
            else question = val;
        }

        /**
         * Empty or null input becomes the client key followed by "-user". The field starts as "",
         * so this fallback applies only if the setter is called.
         */
        public void setUserName(String val) {
            if (TextUtils.isEmpty(val)) {
                userName = AppConfig.getClientKey() + "-" + "user";
            } else {
                userName = val;
            }
        }

        /**
         * Same placeholder rule as setUserName, so the two fields can end up identical when
         * neither is known.
         */
        public void setUserId(String val) {
            if (TextUtils.isEmpty(val)) {
                userId = AppConfig.getClientKey() + "-" + "user";
            } else {
                userId = val;
            }
        }

        public void setSku(String val) {
            if (val == null) sku = "";
            else sku = val;
        }

        public void setProjectName(String val) {
            if (val == null) projectName = "";
            else projectName = val;

        }

        public void setWebClientId(String val) {
            if (val == null) webClientId = "";
            else webClientId = val;

        }

        public void setUserEmail(String val) {
            if (val == null) userEmail = "";
            else userEmail = val;
        }

        public void setProjectId(String val) {
            if (val == null) projectId = "";
            else projectId = val;

        }

        public void setOs(String val) {
            if (val == null) os = "";
            else os = val;

        }

        public void setDeviceId(String val) {
            if (val == null) deviceId = "";
            else deviceId = val;
        }

        /**
         * All twelve fields are sent on every request, including empty ones, so the server always
         * sees the full key set.
         */
        private Map<String, String> build() {
            Map<String, String> map = new HashMap<>();
            map.put("featureRequest", featureRequest);
            map.put("bug", bug);
            map.put("question", question);
            map.put("userName", userName);
            map.put("userId", userId);
            map.put("sku", sku);
            map.put("projectName", projectName);
            map.put("webClientId", webClientId);
            map.put("userEmail", userEmail);
            map.put("projectId", projectId);
            map.put("os", os);
            map.put("deviceId", deviceId);
            return map;
        }


    }

    interface Service {

        @FormUrlEncoded
        @POST("/userid/service/feedback")
        Call<String> call(@FieldMap Map<String, String> feedback);
    }

    /**
     * Holds raw strings from the XML reply. A missing code or message element leaves the matching
     * field null.
     */
    public static class Result extends BaseResult {
        public String state;
        public String code;
        public String message;


        /**
         * Both conditions are required and compared case-insensitively. For example, state
         * "SUCCESS" with code "200" passes, while "success" with a null code fails.
         */
        @Override
        public boolean isSuccessful() {
            return "success".equalsIgnoreCase(state) && "200".equalsIgnoreCase(code);
        }

        /**
         * A malformed body becomes an unchecked RuntimeException whose message carries the raw
         * response text, replacing the checked DocumentException.
         */
        @Override
        protected void parseResponse(ApiResponse response) {
            try {
                Document document = DocumentHelper.parseText(response.message);
                Element root = document.getRootElement();
                state = root.attributeValue("state");
                code = root.elementText("code");
                message = root.elementText("message");
            } catch (DocumentException e) {
                throw new RuntimeException("Parse Response failed: " + response.message);
            }
        }

    }
}
