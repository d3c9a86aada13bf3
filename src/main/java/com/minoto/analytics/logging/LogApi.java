/*
 * Sends a raw string payload as the body of a POST to the analytics log endpoint, with
 * platform=APP fixed in the query. The base class receives LogService.class, and callService casts
 * its service argument back to that interface.
 */
package com.minoto.analytics.logging;

import com.minoto.network.service.BaseRawResponseServiceApi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class LogApi extends BaseRawResponseServiceApi {

    private final String payload;

    @Override
    protected Call callService(Object service) {
        return logRequest((LogService) service);
    }

    public LogApi(String payload) {
        super(LogService.class);
        this.payload = payload;
    }

    protected Call<String> logRequest(LogService service) {
        return service.postLog(payload);
    }

    interface LogService {
        @POST("/analytics/log/?platform=APP")
        Call<String> postLog(@Body String body);
    }
}
