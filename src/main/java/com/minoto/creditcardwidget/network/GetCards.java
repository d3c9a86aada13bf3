/*
 * Sends a POST with the common request body to the payment getCards endpoint and models the reply
 * as a Result holding a list of Card entries; callService casts the received api object to
 * CardsApi, so any other type throws ClassCastException.
 */
package com.minoto.creditcardwidget.network;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.RequestBodies;
import com.minoto.network.service.BaseResult;
import com.minoto.network.service.BaseServiceApi;
import com.minoto.paymentbase.PaymentGateway;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GetCards extends BaseServiceApi {

    @Override
    protected Call callService(Object api) {
        return requestCards((CardsApi) api);
    }

    public GetCards() {
        // Hands the Retrofit interface and the Result type to the base class.
        super(CardsApi.class, Result.class, false);
    }

    /**
     * Protected, so a subclass can override it to send a different body.
     */
    protected Call<String> requestCards(CardsApi api) {
        return api.getCards(RequestBodies.buildCommonBody());
    }

    interface CardsApi {
        @POST("/web-api/app/payment/getCards")
        Call<String> getCards(@Body RequestBody body);
    }

    public static class Result extends BaseResult {
        public List<Card> data;
    }
    public class Card implements IJsonObject {
        public String brand;
        public String country;
        public String code;
        // using getPaymentGateway
        public String paymentGateway;
        public String last4Number;
        public boolean checkState;

        /**
         * Converts the raw paymentGateway string on every call rather than storing the parsed
         * value.
         */
        public PaymentGateway getPaymentGateway() {
            return PaymentGateway.fromValueForWebApi(paymentGateway);
        }
    }
}
