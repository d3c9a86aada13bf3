/*
 * Describes the charge call to the payment endpoint: the constructor registers the Retrofit
 * service and Result type with BaseServiceApi, and callService posts a JSON body built from the
 * stored ChargeParams. The parsed Result carries a Data block holding the order id and project
 * ids.
 */
package com.minoto.stripepayment.network;

import android.text.TextUtils;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.RequestBodies;
import com.minoto.network.service.BaseResult;
import com.minoto.network.service.BaseServiceApi;

import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GetStripeCharge extends BaseServiceApi {
    private final ChargeParams params;

    public static class Result extends BaseResult {
        public Data data;
    }

    public static class ChargeParams {
        public double amount;
        public String cardCode;
        public String stripeToken;
        public boolean saveCard;
    }

    public class Data implements IJsonObject {
        public String orderId;
        public List<String> projectIds;
    }

    interface ChargeService {
        @POST("/web-api/app/payment/stripe/charge/")
        Call<String> postCharge(@Body RequestBody params);
    }

    public GetStripeCharge(ChargeParams params) {
        super(ChargeService.class, Result.class, false);
        this.params = params;
    }

    @Override
    protected Call callService(Object service) {
        return charge((ChargeService) service);
    }

    protected Call<String> charge(ChargeService service) {
        return service.postCharge(buildRequestBody(params));
    }

    /**
     * Fields are sent as strings inside an input object nested in the common JSON from
     * RequestBodies; for example amount 12.5 becomes "12.5" and saveCard true becomes "true".
     */
    private static RequestBody buildRequestBody(ChargeParams to) {
        JSONObject extra = RequestBodies.buildCommonJson();
        JSONObject body = new JSONObject();
        try {
            body.put("amount", "" + to.amount);
            String cardNumber = "";
            body.put("cardNumber", cardNumber);
            String expireMonth = "";
            body.put("month", expireMonth);

            String expireYear = "";
            body.put("year", expireYear);

            String securityCode = "";
            body.put("", securityCode);

            body.put("saveCard", "" + to.saveCard);
            // Null or empty cardCode and stripeToken are sent as empty strings, so both keys are
            // still present in the body.
            body.put("cardCode", TextUtils.isEmpty(to.cardCode) ? "" : to.cardCode);
            body.put("stripeToken", TextUtils.isEmpty(to.stripeToken) ? "" : to.stripeToken);
            extra.put("input", body);
        } catch (JSONException ignored) {

        }
        // If a put throws JSONException it is ignored, and the common JSON is sent possibly
        // without the input object.
        return RequestBodies.toRequestBody(extra);
    }
}
