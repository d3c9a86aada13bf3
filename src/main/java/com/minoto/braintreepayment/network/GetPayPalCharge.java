/*
 * Defines the backend charge call for BaseServiceApi. callService casts the service and posts a
 * JSON body built from the ChargeRequest given at construction, and the reply is parsed into
 * Result, whose data carries the order id and project ids.
 */
package com.minoto.braintreepayment.network;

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

public class GetPayPalCharge extends BaseServiceApi {

    private final ChargeRequest request;

    @Override
    protected Call callService(Object service) {
        return callCharge((ChargeService) service);
    }

    public GetPayPalCharge(ChargeRequest request) {
        super(GetPayPalCharge.ChargeService.class, GetPayPalCharge.Result.class, false);
        this.request = request;
    }

    protected Call<String> callCharge(ChargeService service) {
        return service.postCharge(buildRequestBody(request));
    }

    private RequestBody buildRequestBody(ChargeRequest request) {
        // Starts from the shared common fields and nests the charge fields under input.
        JSONObject body = RequestBodies.buildCommonJson();
        JSONObject input = new JSONObject();
        try {
            // saveCard is sent only together with a nonce. A request with neither a nonce nor a
            // cardCode sends just the amount, as the zero-amount PayPal charge does.
            if (!TextUtils.isEmpty(request.nonce)) {
                input.put("nonce", request.nonce);
                input.put("saveCard", request.saveCard);
            }
            if (!TextUtils.isEmpty(request.cardCode)) {
                input.put("cardCode", request.cardCode);
            }
            // The amount is sent as a string in Java's double form: 12.5 becomes "12.5" and 0
            // becomes "0.0".
            input.put("amount", "" + request.amount);
            body.put("input", input);
        } catch (JSONException e) { }
        return RequestBodies.toRequestBody(body);
    }

    public class Data implements IJsonObject {
        public String orderId;
        public List<String> projectIds;
    }

    public static class Result extends BaseResult {
        public Data data;
    }

    /**
     * Plain holder filled in by the handlers; strings left unset stay null and are then left out
     * of the body.
     */
    public static class ChargeRequest {
        public double amount;
        public String nonce;
        public String cardCode;
        public boolean saveCard;
    }

    interface ChargeService {
        @POST("/web-api/app/payment/braintree-paypal/charge")
        Call<String> postCharge(@Body RequestBody body);
    }
}
