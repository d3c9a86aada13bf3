/*
 * Posts a map of event parameters as form fields, one field per map entry, to the event-logging
 * endpoint. It extends BaseRawResponseServiceApi rather than BaseServiceApi, so it declares no
 * result class of its own.
 */
package com.minoto.network.service;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class EventLogger extends BaseRawResponseServiceApi<EventLogger.Service>
{

    private final Map<String, String> params;

    public EventLogger(Map<String, String> params)
    {
        super(Service.class);
        this.params = params;
    }

    @Override
    protected Call<String> callService(Service service)
    {
        return service.call(params);
    }

    interface Service
    {
        @FormUrlEncoded
        @POST("/userid/opevent/")
        Call<String> call(@FieldMap Map<String, String> map);
    }
}
