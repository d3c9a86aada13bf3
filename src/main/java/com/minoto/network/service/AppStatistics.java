/*
 * Raw-response service call that sends a GET to the statistics path with four query parameters
 * fixed at construction. It uses the single-argument base constructor, so the request goes to the
 * CDN host from HostConfig rather than the API host.
 */
package com.minoto.network.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class AppStatistics extends BaseRawResponseServiceApi<AppStatistics.Service> {

    private final String statType;
    private final String clientId;
    private final String clientVersion;
    private final String deviceId;

    public AppStatistics(String statType, String clientId, String clientVersion, String deviceId) {
        super(Service.class);
        this.statType = statType;
        this.clientId = clientId;
        this.clientVersion = clientVersion;
        this.deviceId = deviceId;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(statType, clientId, clientVersion, deviceId);
    }

    /**
     * Retrofit leaves out any query parameter whose argument is null.
     */
    interface Service {
        @GET("/mobile/appRequestStatistics")
        Call<String> call(@Query("statType") String statType,
                               @Query("clientId") String clientId,
                               @Query("clientVersion") String clientVersion,
                               @Query("deviceId") String deviceId);
    }
}
