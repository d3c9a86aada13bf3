/*
 * Fetches cross-sell suggestions for the shopping cart. The POST body is the common JSON plus a
 * client object (client key and version name) and isNewCrossSell set to true. Result overrides
 * parseResponse to read response.message with a Gson builder that sends every Map<String, String>
 * field through JsonToMap. That makes each CrossSell's additionInfoMap tolerant of JSON nulls.
 * Each Data entry ties a mainProjectId to its CrossSell items, which carry price, image and
 * promotion details.
 */
package com.minoto.network.service;

import com.minoto.common.AppConfig;
import com.minoto.common.model.IJsonObject;
import com.minoto.common.utils.JsonMapper;
import com.minoto.network.ApiResponse;
import com.minoto.network.RequestBodies;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GetCrossItemList extends BaseServiceApi<GetCrossItemList.Service, GetCrossItemList.Result> {

    public GetCrossItemList() {
        super(Service.class, Result.class, false);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody());
    }

    /**
     * Starts from a fresh common JSON object, nests clientId and version under "client", then adds
     * the flag. A JSONException is swallowed, so a failed put only leaves that key out and the
     * call still goes ahead.
     */
    private static RequestBody requestBody() {
        JSONObject jsonObject = RequestBodies.buildCommonJson();
        JSONObject clientObj = new JSONObject();
        try {
            clientObj.put("clientId", AppConfig.getClientKey());
            clientObj.put("version", AppConfig.getVersionName());
            jsonObject.put("client", clientObj);
            jsonObject.put("isNewCrossSell", true);
        } catch (JSONException jsonException) {}
        return RequestBodies.toRequestBody(jsonObject);
    }

    interface Service {
        @POST("/web-api/app/shoppingcart/getCrossItemList.ep")
        Call<String> call(@Body RequestBody body);
    }

    public static class Result extends BaseResult {
        public List<Data> data;

        /**
         * The builder is created for this call alone, so registering JsonToMap here affects only
         * this parse.
         */
        @Override
        protected void parseResponse(ApiResponse response) throws Exception {
            // Parses response.message with a custom Gson builder. JsonToMap is registered for the
            // Map<String, String> type, and serializeNulls only affects what Gson writes, not what it reads.
            JsonMapper.fromJson(new GsonBuilder().registerTypeAdapter(new TypeToken<Map<String, String>>() {}.getType(), new JsonToMap()).serializeNulls(), response.message, this);
        }
    }

    public static class JsonToMap implements
            JsonDeserializer<Map<String, String>> {

        /**
         * A JSON null becomes an empty map, never null. For an object, entries with JSON null
         * values are dropped and the rest are read with getAsString, so numbers and booleans
         * become text: {"a":1,"b":null,"c":true} gives {a="1", c="true"}. Any other element type
         * makes getAsJsonObject throw.
         */
        @Override
        public Map<String, String> deserialize(JsonElement json, Type type,
                                               JsonDeserializationContext context) throws JsonParseException {
            if (json.isJsonNull()) {
                return new HashMap<>();
            }
            JsonObject jsonObject = json.getAsJsonObject();
            Map<String, String> tempMap = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isJsonNull()) {
                    tempMap.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            return tempMap;
        }
    }

    public class Data implements IJsonObject {
        public String mainProjectId;
        public List<CrossSell> crossSellInfoDtoList;
    }

    public class CrossSell implements IJsonObject {
        public String product;
        public String projectType;
        public String displayName;
        public String skuCode;
        public String url;
        public double price;
        /**
         * Filled through JsonToMap. Keys whose JSON value was null are absent rather than mapped
         * to null.
         */
        public Map<String, String> additionInfoMap;
        public CrossImageInfo crossImageInfo;
        public CrossPromotionInfo crossPromotionInfo;
    }

    public class CrossImageInfo implements IJsonObject {
        public String imageId;
        public String encImageId;
        public String imageUrl;
        public String originalImageUrl;
    }

    public class CrossPromotionInfo implements IJsonObject {
        public double sprice;
        public int pageAdded;
    }
}
