/*
 * Base for service calls whose reply is returned as a raw ApiResponse instead of being parsed into
 * a result object. A subclass supplies the Retrofit service interface and implements callService.
 * sync then builds an ApiRequest for that interface and host, wraps callService in a ServiceCaller
 * and executes the request.
 */
package com.minoto.network.service;

import com.minoto.network.ApiRequest;
import com.minoto.network.ApiResponse;
import com.minoto.network.call.ServiceCaller;
import com.minoto.network.util.HostConfig;

import retrofit2.Call;

/**
 * The service API class which doesn't want the response to be json string.
 */
public abstract class BaseRawResponseServiceApi<Service> {
    private final Class<Service> serviceClass;
    private final String serviceHost;

    protected BaseRawResponseServiceApi(Class<Service> serviceClass) {
        // The CDN host is read from HostConfig once, when the object is built, not on each
        // request.
        this(serviceClass, HostConfig.getCdnHost());
    }

    protected BaseRawResponseServiceApi(Class<Service> serviceClass, String serviceHost) {
        this.serviceClass = serviceClass;
        this.serviceHost = serviceHost;
    }

    /**
     * Send the service API request synchronously.
     */
    public ApiResponse sync() {
        return sync(false);
    }

    /**
     * The public sync() always passes false, so only subclasses can turn on common params.
     */
    protected ApiResponse sync(boolean useCommonParams) {
        ApiRequest.Builder<Service, String> builder = new ApiRequest.Builder<>();
        builder.setServiceClass(serviceClass);
        builder.setPath(serviceHost);
        builder.setService(new ServiceCaller<Service, String>() {
            @Override
            public Call<String> call(Service service) {
                return callService(service);
            }
        });
        builder.setUseCommonParams(useCommonParams);
        return builder.build().execute();
    }

    /**
     * Call the service.
     */
    protected abstract Call<String> callService(Service service);
}
