/*
 * Times one service request and reports it to the tracker from NetworkEnvironment, naming the
 * event after the request's URL path. The constructor works out that name by reflection and swaps
 * a missing tracker for the no-op one. onStart logs the event and records the start time.
 * onSuccess or onError later reports the elapsed time, and onError adds an error code and message.
 * onStart must run first, because both end callbacks measure from the time it stores.
 */
package com.minoto.network.service;

import android.text.TextUtils;

import com.minoto.network.NetworkEnvironment;
import com.minoto.network.exception.BaseServiceApiException;

import java.lang.reflect.Method;

import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 提供对ServiceApi请求进行统计的功能
 */
public class ServiceApiAnalytics<Service> {

    private final String serviceApi;
    private final Class<Service> serviceClass;
    /**
     * Stays 0 until onStart runs, so ending without it reports a duration equal to the current
     * epoch milliseconds.
     */
    private long serviceApiStartTime;
    private NetworkEnvironment.EventTracker analyticsCallback;

    public ServiceApiAnalytics(Class<Service> serviceClass) {
        this.serviceClass = serviceClass;
        this.serviceApi = getServiceApiId();
        analyticsCallback = NetworkEnvironment.getInstance().getTracker();
        if (analyticsCallback == null) {
            analyticsCallback = NetworkEnvironment.EventTracker.NOOP;
        }
    }

    public void onStart() {
        analyticsCallback.logEvent(serviceApi);
        serviceApiStartTime = System.currentTimeMillis();
    }

    public void onSuccess() {
        long duration = System.currentTimeMillis() - serviceApiStartTime;
        analyticsCallback.logDuration(serviceApi, duration);
    }

    public void onError(Throwable e) {
        String errorCode = "";
        if (e instanceof BaseServiceApiException) {
            BaseServiceApiException se = (BaseServiceApiException) e;
            // Only a BaseServiceApiException supplies a code; any other throwable reports an empty
            // code.
            errorCode = "" + se.getCode();
        }
        String errorMsg = e.getMessage() == null ? "" : e.getMessage();
        // Messages longer than 500 characters are cut to their first 500 before they are logged.
        if (errorMsg.length() > 500) {
            errorMsg = errorMsg.substring(0, 500);
        }

        long duration = System.currentTimeMillis() - serviceApiStartTime;
        analyticsCallback.logDurationDetail(serviceApi, duration, errorCode, errorMsg);
    }

    private String getServiceApiId() {
        Method[] serviceClassMethods = this.serviceClass.getDeclaredMethods();
        String id = "";
        // The annotation path is used only when the interface declares exactly one method.
        // ShowMakerPlan.Service yields "/web-api/app/promotion/showMakerPlanOrFreeLbb", while
        // SaveJsonProject.Service, with two methods, falls back to its class name.
        if (serviceClassMethods != null && serviceClassMethods.length == 1) {
            Method method = serviceClassMethods[0];
            POST serviceApiPost = method.getAnnotation(retrofit2.http.POST.class);
            if (serviceApiPost != null) {
                id = serviceApiPost.value();
            }

            if (TextUtils.isEmpty(id)) {
                GET serviceApiGet = method.getAnnotation(retrofit2.http.GET.class);
                if (serviceApiGet != null) {
                    id = serviceApiGet.value();
                }
            }
        }

        if (TextUtils.isEmpty(id)) {
            id = this.serviceClass.getName();
        }
        return id;
    }
}
