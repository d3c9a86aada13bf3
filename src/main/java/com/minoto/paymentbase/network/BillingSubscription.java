/*
 * Starts a billing subscription by posting the gateway code, card token, card code and plan id to
 * the web API. The constructor stores these values and gives the service interface and result type
 * to the base class. callService casts the raw service object to the interface, and
 * requestSubscription builds the JSON body from the stored fields. The result's status string
 * carries the server's answer.
 */
package com.minoto.paymentbase.network;

import com.minoto.network.RequestBodies;
import com.minoto.network.service.BaseResult;
import com.minoto.network.service.BaseServiceApi;
import com.minoto.paymentbase.PaymentGateway;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class BillingSubscription extends BaseServiceApi {


    public static class Result extends BaseResult {
        public String status;
    }

    interface BillingSubscriptionService {
        @POST("/web-api/app/subscription/billingSubscription.ep")
        Call<String> call(@Body RequestBody requestBody);
    }

    /**
     * The base class is extended raw here, so the service arrives as Object and is cast; a service
     * of any other type throws ClassCastException.
     */
    @Override
    protected Call callService(Object service) {
        return requestSubscription((BillingSubscriptionService) service);
    }

    private final PaymentGateway paymentGateway;
    private final String creditToken;
    private final String planId;
    private final String cardCode;

    public BillingSubscription(final PaymentGateway paymentGateway, final String creditToken, final String cardCode, final String planId) {
        super(BillingSubscriptionService.class, Result.class, false);
        this.paymentGateway = paymentGateway;
        this.creditToken = creditToken;
        this.planId = planId;
        this.cardCode = cardCode;
    }

    protected Call<String> requestSubscription(final BillingSubscriptionService service) {
        return service.call(buildRequestBody(this.paymentGateway, this.creditToken, this.cardCode, this.planId));
    }


    private static RequestBody buildRequestBody(final PaymentGateway paymentGateway, final String creditToken, final String cardCode, final String planId) {
        JSONObject body = RequestBodies.buildCommonJson();
        try {
            // paymentGateway must not be null, or getValueForWebApi throws NullPointerException; a
            // null token, card code or plan id makes JSONObject.put remove that key instead of
            // writing null.
            body.put("paymentGateway", paymentGateway.getValueForWebApi());
            body.put("creditToken", creditToken);
            body.put("cardCode", cardCode);
            body.put("planId", planId);
        } catch (JSONException e) {
        }
        return RequestBodies.toRequestBody(body);
    }
}
