/*
 * Retrieves the global rule with a GET that has no parameters. Result.data carries the rule's name
 * and ruleCode.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * API name:  getGlobalRule
 */
public class GetGlobalRule extends BaseServiceApi<GetGlobalRule.Service, GetGlobalRule.Result> {
	
    public GetGlobalRule() {
        super(Service.class, Result.class, false);
    }
    
	@Override
	protected Call<String> callService(Service service) {
		// There is no query and no body, so every instance sends an identical request.
		return service.call();
	}
	
    interface Service {
    	@GET("/web-api/app/globalRule/getGlobalRule")
		Call<String> call();
    }

    public static class Result extends BaseResult {
        public Data data;
    }
    
    public class Data implements IJsonObject {
        public String name;
        public String ruleCode;
    }
}
