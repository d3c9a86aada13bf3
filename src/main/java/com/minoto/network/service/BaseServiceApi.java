/*
 * Shared base for the request classes in this package. A subclass supplies a Retrofit service
 * interface, a result class and the call to make. sync() builds an ApiRequest against the stored
 * host, executes it and turns the String response into a new result object. That result checks the
 * response, parses it and then checks itself, in that order. Analytics hear of the start and of
 * success or any error, and errors are rethrown. async() wraps sync() in a deferred Observable
 * with retries, and setSaveCookies must be called before either to affect the request.
 */
package com.minoto.network.service;

import com.minoto.network.ApiErrorFilter;
import com.minoto.network.ApiRequest;
import com.minoto.network.ApiResponse;
import com.minoto.network.exception.BaseServiceApiException;
import com.minoto.network.exception.ResponseNullException;
import com.minoto.network.util.HostConfig;

import io.reactivex.Observable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import retrofit2.Call;

public abstract class BaseServiceApi<Service, Result extends BaseResult>
{

    private final Class<Service> serviceClass;

    private final Class<Result> resultClass;

    /**
     * Passed to each new result before it checks the response, so the result can pick which
     * response format to expect.
     */
    private final boolean isNewApi;

    private boolean isSaveCookies;

    private String serviceHost;

    private int apiVersion;

    /**
     * Uses the CDN host from HostConfig and API version 0.
     */
    protected BaseServiceApi(Class<Service> service, Class<Result> result, boolean isNewApi)
    {
        this(service, result, isNewApi, HostConfig.getCdnHost());
    }

    protected BaseServiceApi(Class<Service> service, Class<Result> result, boolean isNewApi , String systemHost)
    {
        this(service, result, isNewApi, 0, systemHost);
    }

    /**
     * For versioned APIs: isNewApi is false and the host is the CDN host.
     */
    protected BaseServiceApi(Class<Service> service, Class<Result> result, int apiVersion)
    {
        this(service, result, false, apiVersion, HostConfig.getCdnHost());
    }

    protected BaseServiceApi(Class<Service> service, Class<Result> result, boolean isNewApi, int apiVersion, String systemHost)
    {
        this.serviceClass = service;
        this.resultClass = result;
        this.isNewApi = isNewApi;
        this.serviceHost = systemHost;
        this.apiVersion = apiVersion;
    }

    public void setSaveCookies(boolean saveCookies)
    {
        isSaveCookies = saveCookies;
    }

    /**
     * Runs the request on the calling thread and returns a parsed, checked result or throws.
     */
    public Result sync() throws Exception
    {
        ServiceApiAnalytics analytics = new ServiceApiAnalytics(serviceClass);
        analytics.onStart();

        ApiRequest.Builder<Service, String> builder = new ApiRequest.Builder<>();
        builder.setServiceClass(serviceClass);
        builder.setPath(this.serviceHost);
        builder.setWithSession(isSaveCookies);
        builder.setUseCommonParams(true);
        // The request calls back into callService, so each subclass picks the endpoint and
        // arguments while this class owns host, session and common-parameter settings.
        builder.setService((Service service) -> BaseServiceApi.this.callService(service));

        ApiRequest<Service, String> request = builder.build();
        ApiResponse<String> response = request.execute();

        try {

            // Thrown inside the try so analytics records a missing response as an error like any
            // other.
            if (response == null) {
                throw new ResponseNullException();
            }

            // A fresh result per call, so no parsed state carries over between calls or retries.
            Result result = newResultInstance();

            result.setNewApi(isNewApi);
            result.setApiVersion(apiVersion);
            // checkResponse runs before parseResponse, and checkResult only after parsing, so it
            // sees the parsed fields.
            result.checkResponse(response);
            result.parseResponse(response);
            result.checkResult();

            analytics.onSuccess();

            return result;
        } catch (Throwable e) {

            analytics.onError(e);

            // Rethrown unchanged after reporting, so callers and async() see the original
            // exception.
            throw e;
        }
    }

    public Observable<Result> async()
    {
        // defer makes each subscription, including each of the up to five retries that
        // ApiErrorFilter allows, run a new sync() instead of replaying one outcome. A thrown
        // exception becomes an error item rather than escaping the callable.
        return Observable.defer(new Callable<Observable<Result>>()
        {

            @Override
            public Observable<Result> call()
            {

                Result result = null;

                try {

                    result = BaseServiceApi.this.sync();
                } catch (Throwable ex) {

                    return Observable.error(ex);
                }

                return Observable.just(result);
            }
        }).retry(5, new ApiErrorFilter());
    }

    /**
     * Returns the Retrofit call for the given service instance; sync() executes it.
     */
    protected abstract Call<String> callService(Service service);

    private Result newResultInstance() throws Exception
    {

        try {
            // getDeclaringClass is null for a top-level class, and a static nested class needs no
            // enclosing instance, so both are built with the no-argument constructor.
            Class<?> declaringClass = resultClass.getDeclaringClass();
            if (declaringClass == null || Modifier.isStatic(resultClass.getModifiers())) {
                return resultClass.newInstance();
            }
            else {

                // inner (non-static) result classes need an instance of their enclosing class
                Constructor<Result> constructor = resultClass.getDeclaredConstructor(declaringClass);
                // For a non-static inner result class of this API, this instance becomes the
                // enclosing instance; for example, CreateAlbum.Result is declared inside
                // CreateAlbum, so the CreateAlbum running sync() is passed. Any other enclosing
                // class is built with its no-argument constructor.
                if (declaringClass == this.getClass()) {
                    return constructor.newInstance(BaseServiceApi.this);
                }
                else {
                    return constructor.newInstance(declaringClass.newInstance());
                }
            }
        } catch (Exception e) {

            // Any reflection failure becomes a BaseServiceApiException with code 0 and the result
            // class name as its message.
            throw new BaseServiceApiException(0, "" + resultClass.getName());
        }

    }
}
