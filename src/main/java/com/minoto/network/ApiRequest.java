/*
 * Runs one synchronous Retrofit call described by a ServiceCaller and wraps the outcome in an
 * ApiResponse. Builder checks that a caller and a service interface are set, and it snapshots the
 * common parameters. execute checks connectivity and assembles a fresh OkHttp client with auth,
 * cookie and parameter interceptors. It then turns success, HTTP errors, offline state or thrown
 * failures into a response instead of throwing.
 */
package com.minoto.network;

import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.network.call.ServiceCaller;
import com.minoto.network.interceptor.AuthInterceptor;
import com.minoto.network.interceptor.CookieInterceptor;
import com.minoto.network.interceptor.QueryParamInterceptor;
import com.minoto.network.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * A one-shot request. execute runs the call synchronously, so keep it off the main thread.
 */
public class ApiRequest<T, R> {

    private ServiceCaller<T, R> service;
    private Class<T> serviceClass;
    private String path;
    private Map<String, String> headers;
    /**
     * Empty or null means no auth interceptor is added.
     */
    private String authToken;

    private boolean withSession;

    /**
     * common ApiResponse
     */
    @SuppressWarnings("unchecked")
    public ApiResponse execute() {
        // NetworkContext.init must have run so that a context exists; when offline, the response
        // carries the offline message with success false and status 408.
        if (!NetworkUtils.isConnected(NetworkContext.getContext())) {
            return new ApiResponse(com.minoto.common.utils.StringResources.getString2(com.minoto.network.R.string.offline_error_message));
        }

        // A new builder per call keeps interceptors from piling up across executions.
        ApiServiceBuilder builder = ApiServiceBuilder.create();
        if (!TextUtils.isEmpty(authToken)) {
            builder.addInterceptor(new AuthInterceptor(authToken));
        }

        if (withSession) {
            builder.addInterceptor(new CookieInterceptor(AppContext.getApplication()));
        }

        // Interceptors run in the order they were added: auth, then cookie, then the parameter
        // map.
        builder.addInterceptor(new QueryParamInterceptor(headers));
        // path becomes Retrofit's base URL; an invalid one, such as a URL whose path does not end
        // in "/", is rejected inside createService and caught below.
        builder.setBaseUrl(path);

        try {
            Response<R> response = service.call(builder.createService(serviceClass)).execute();
            return new ApiResponse(response);
        } catch (Throwable throwable) {
            // Catching Throwable turns setup errors and I/O failures alike into an unsuccessful
            // response, and the error is also logged.
            ApiResponse result = new ApiResponse(com.minoto.common.logging.ErrorLogger.buildErrorMessage("", throwable));
            ErrorLogger.logError(throwable);
            return result;
        }
    }

    public static class Builder<T, R> {
        private ServiceCaller<T, R> service;
        private Class<T> serviceClass;
        private String path;
        /**
         * Defaults to true, so requests carry the common parameters unless this is turned off.
         */
        private boolean useCommonParams = true;
        private String authToken;
        private boolean withSession;

        public Builder() {
        }

        public Builder<T, R> setService(ServiceCaller<T, R> service) {
            this.service = service;
            return this;
        }

        public Builder<T, R> setServiceClass(Class<T> serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }

        public Builder<T, R> setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder<T, R> setUseCommonParams(boolean useCommonParams) {
            this.useCommonParams = useCommonParams;
            return this;
        }

        public Builder<T, R> setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public Builder<T, R> setWithSession(boolean withSession) {
            this.withSession = withSession;
            return this;
        }

        public ApiRequest<T, R> build() {
            if (service == null) {
                throw new NullPointerException("service chain is null, please set service chain");
            }

            if (serviceClass == null) {
                throw new NullPointerException("service api is null, please set service api");
            }

            ApiRequest<T, R> request = new ApiRequest<>();
            request.service = service;
            request.serviceClass = serviceClass;
            request.path = path;
            if (useCommonParams) {
                // Requires NetworkContext.init, which creates the shared CommonParamsBuilder. The
                // map is built once here, so values such as autoRandomNum and the session fields
                // stay fixed for every execute of this request.
                request.headers = NetworkContext.getCommonParams().buildParams();
            } else {
                request.headers = new HashMap<>();
            }
            request.authToken = authToken;
            request.withSession = withSession;
            return request;
        }
    }
}
