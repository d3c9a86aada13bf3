package com.minoto.network.call;

import retrofit2.Call;

/**
 * {@linkplain ServiceCaller} sends the service API request by Service, and returns the {@link Call}
 * object.
 */
public interface ServiceCaller<T, R> {

    /**
     * Implementations here only create the Retrofit call from the service; running it is left to
     * the caller.
     */
    public Call<R> call(T service);
}
