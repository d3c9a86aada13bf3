/*
 * Fetches the campaign list with a POST of the common body. Each entry carries an id, a link and
 * an image with its URL and pixel size. Unlike most endpoints here, it passes true as the third
 * constructor argument. Result adds its own fromJson/toJson pair for moving the whole result to
 * and from a JSON string.
 */
package com.minoto.network.service;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.model.IJsonObject;
import com.minoto.common.utils.JsonMapper;
import com.minoto.network.RequestBodies;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * API name: /web-api/campaigns/getCampaigns.ep
 */
public class GetCampaigns extends BaseServiceApi<GetCampaigns.Service, GetCampaigns.Result> {

    public GetCampaigns() {
        super(Service.class, Result.class, true);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(RequestBodies.buildCommonBody());
    }

    interface Service {
        @POST("/web-api/campaigns/getCampaigns.ep")
        Call<String> call(@Body RequestBody body);
    }

    public static class Result extends BaseResult {
        public List<Data> data;

        /**
         * Fills this object in place from json. Any Throwable, including one from a malformed
         * string, is caught and only logged. The caller gets no exception, so data may still be
         * null afterwards.
         */
        public void fromJson(String json) {
            try {
                JsonMapper.fromJson(json, this);
            } catch (Throwable throwable) {
                ErrorLogger.error("getCampaigns.ep data invalid");
            }
        }

        /**
         * Serializes this result with the same JsonMapper, so the output can be passed back to
         * fromJson.
         */
        public String toJson() {
            return JsonMapper.toJson(this);
        }
    }

    public class Data implements IJsonObject {
        public String id;
        public String link;
        public Image image;
    }

    public class Image implements IJsonObject {
        public String url;
        public int width;
        public int height;
    }
}
