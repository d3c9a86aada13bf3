/*
 * Posts the common request body to the subscription endpoint and reads whether to show the
 * subscription button, along with two Money amounts. Success follows BaseResult's rule unchanged.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ShowSubscription extends BaseServiceApi<ShowSubscription
        .Service, ShowSubscription
        .Result> {

    public ShowSubscription() {
        super(Service.class, Result.class, false);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(RequestBodies.buildCommonBody());
    }

    public static class Result extends BaseResult {

        public Data data;


    }

    /**
     * Unlike ShowMakerPlan.Data, this is a non-static inner class, so creating it directly needs a
     * ShowSubscription instance.
     */
    public class Data implements


            IJsonObject {
        public boolean showSubscriptionBtn;
        public Money orderSavedMoney;

        public Money baseSavedMoney;
    }

    interface Service {
        @POST("/web-api/app/subscription/isShowSubscriptionBtnV4.ep")
        Call<String> call(@Body RequestBody requestBody);
    }
}
