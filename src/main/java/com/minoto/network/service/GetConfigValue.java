/*
 * Reads one server configuration value by key. The GET's only parameter is configKey, and the
 * value arrives as a plain string in Result.data.
 */
package com.minoto.network.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * API name:  getConfigValue
 */
public class GetConfigValue extends BaseServiceApi<GetConfigValue.Service, GetConfigValue.Result> {
	
	/**
	 * A key callers can pass to the constructor; it is sent unchanged as the configKey query
	 * value.
	 */
	public static final String CONFIG_KEY_FORBIDDEN_RETRY_UPLOAD_CODE_LIST = "FORBIDDEN_RETRY_UPLOAD_CODE_LIST";
	
    /**
     * Fixed at construction, so each instance always asks for the same key.
     */
    private final String configKey;
    
    public GetConfigValue(String configKey) {
    	super(Service.class, Result.class, false);
    	this.configKey = configKey;
    }
    
	@Override
	protected Call<String> callService(Service service) {
		return service.call(configKey);
	}
	
    interface Service {
    	@GET("/web-api/app/config/getConfigValue")
		Call<String> call(@Query("configKey") String configKey);
    }

    public static class Result extends BaseResult {
        public String data;
    }
}
