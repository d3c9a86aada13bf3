/*
 * Loads the detail of one layout template. It posts a JSON array holding the template ID to a
 * cloud API endpoint. After the base parse fills data, parseResponse goes through each
 * TemplateData, parses its metadata string as JSON and builds a TemplateDetail. That detail holds
 * the code, id, source type, size and a typed list of elements, and is stored in metadataObj. Each
 * element is mapped by its "type" value to a text element, an image element or a plain base
 * element.
 */
package com.minoto.network.service;

import com.minoto.common.spec.AsBaseElement;
import com.minoto.common.spec.AsImageElement;
import com.minoto.common.spec.elements.AsTextElement;
import com.minoto.common.utils.JsonMapper;
import com.minoto.network.ApiResponse;
import com.minoto.network.RequestBodies;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GetTemplateDetail extends BaseServiceApi<GetTemplateDetail.Service, GetTemplateDetail.Result> {

    /**
     * A list is used because the body is a JSON array of IDs. The constructor adds exactly one.
     */
    private List<String> templateIdList = new ArrayList<>();

    public GetTemplateDetail(String templateId) {
        // It uses the API_VERSION_1 constant instead of the true or false flag that the cart
        // services pass.
        super(Service.class, Result.class, BaseResult.API_VERSION_1);
        this.templateIdList.add(templateId);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody());
    }

    interface Service {
        @POST("/cloudapi/layout/template/detail")
        Call<String> call(@Body RequestBody requestBody);
    }

    private RequestBody requestBody() {
        // For a template ID "t1", the body is ["t1"] and not an object, so the common JSON fields
        // are not included.
        JSONArray json = new JSONArray();
        for (String id: templateIdList) {
            json.put(id);
        }
        return RequestBodies.toRequestBody(json);
    }

    public static class Result extends BaseResult {
        public List<TemplateData> data;

        @Override
        protected void parseResponse(ApiResponse response) throws Exception {
            // The base parse fills data first; the loop below only adds metadataObj to items
            // already present.
            super.parseResponse(response);

            if (data != null && !data.isEmpty()) {
                for (TemplateData tData : data) {
                    // Entries with no metadata string are skipped and their metadataObj is left
                    // unset.
                    if (tData.metadata == null || tData.metadata.isEmpty()) {
                        continue;
                    }

                    JSONObject jsonObject = new JSONObject(tData.metadata);
                    // The opt getters do not throw on missing keys. Missing strings become "" and
                    // missing numbers become NaN, so metadata {"width":300} gives width 300.0 and
                    // height NaN.
                    String code = jsonObject.optString("code");
                    String id = jsonObject.optString("id");
                    String sourceType = jsonObject.optString("sourceType");
                    double width = jsonObject.optDouble("width");
                    double height = jsonObject.optDouble("height");

                    JSONArray jsonElements = jsonObject.optJSONArray("elements");
                    // elements stays null, not empty, when the metadata has no "elements" array or
                    // an empty one.
                    List<AsBaseElement> elements = null;
                    if (jsonElements != null && jsonElements.length() > 0) {
                        elements = new ArrayList<>();
                        for (int i = 0; i < jsonElements.length(); i++) {
                            JSONObject jsonElement = jsonElements.optJSONObject(i);
                            String type = jsonElement.optString("type");
                            AsBaseElement element = null;
                            // The type string picks the class: "TextElement" maps to
                            // AsTextElement, "PhotoElement" maps to AsImageElement, and anything
                            // else, including a missing type (""), maps to AsBaseElement.
                            switch (type) {
                                case "TextElement":
                                    // Each element is turned back into a string and re-read by
                                    // JsonMapper so that the chosen subclass gets its own fields.
                                    element = JsonMapper.fromJson(jsonElement.toString(), AsTextElement.class);
                                    break;
                                case "PhotoElement":
                                    element = JsonMapper.fromJson(jsonElement.toString(), AsImageElement.class);
                                    break;
                                default:
                                    element = JsonMapper.fromJson(jsonElement.toString(), AsBaseElement.class);
                            }
                            elements.add(element);
                        }
                    }

                    TemplateData.TemplateDetail tDetail = new TemplateData.TemplateDetail();
                    tDetail.code = code;
                    tDetail.id = id;
                    tDetail.sourceType = sourceType;
                    tDetail.width = width;
                    tDetail.height = height;
                    tDetail.elements = elements;

                    // The parsed form is added beside the raw metadata string, which stays on
                    // tData.
                    tData.metadataObj = tDetail;
                }
            }
        }
    }
}
