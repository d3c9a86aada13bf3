/*
 * Creates Retrofit service proxies over an OkHttp client built from collected interceptors and a
 * base URL. Callers add interceptors and set the base URL, then call createService, which builds a
 * new client and a new Retrofit instance each time.
 */
package com.minoto.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiServiceBuilder {
    /**
     * Applied to the client in list order.
     */
    protected final List<Interceptor> interceptors = new ArrayList<>();
    protected String baseUrl;
    protected long connectTimeout = 60;
    protected long readTimeout = 60;
    protected long writeTimeout = 60;
    protected Retrofit retrofit;

    private ApiServiceBuilder() {
    }

    public static ApiServiceBuilder create() {
        return new ApiServiceBuilder();
    }

    public <T> T createService(Class<T> serviceApiClass) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        // The scalars converter maps bodies to String and to primitive or boxed types.
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.client(buildClient().build());
        builder.build();

        // Stores the latest Retrofit instance, which every createService call replaces.
        retrofit = builder.build();
        return retrofit.create(serviceApiClass);
    }

    public void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    public ApiServiceBuilder setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public OkHttpClient.Builder buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, read and write each time out after 60 seconds, and failed connections are
        // retried.
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);

        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }

        return builder;
    }
}
