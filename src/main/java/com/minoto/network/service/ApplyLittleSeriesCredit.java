/*
 * Service call that sends a boolean flag fixed at construction and has the reply parsed into
 * GetShoppingCartForCheckOut.Result. The flag goes under 'input' as 'useLittleSeriesCredit', next
 * to the common JSON fields.
 */
package com.minoto.network.service;

import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ApplyLittleSeriesCredit extends BaseServiceApi<ApplyLittleSeriesCredit.Service, GetShoppingCartForCheckOut.Result> {

    private final boolean useLittleSeriesCredit;

    public ApplyLittleSeriesCredit(boolean useLittleSeriesCredit) {
        super(ApplyLittleSeriesCredit.Service.class, GetShoppingCartForCheckOut.Result.class, false);
        this.useLittleSeriesCredit = useLittleSeriesCredit;
    }

    @Override
    protected Call<String> callService(ApplyLittleSeriesCredit.Service service) {
        return service.call(requestBody(useLittleSeriesCredit));
    }

    interface Service {

        @POST("/web-api/app/credit/applyLittleSeriesCredit")
        Call<String> call(@Body RequestBody body);
    }

    private static RequestBody requestBody(boolean useLittleSeriesCredit) {
        JSONObject json = RequestBodies.buildCommonJson();
        JSONObject input = new JSONObject();
        try {
            // Uses put(String, boolean), so both true and false are written. Unlike the
            // string-valued calls, the key can never be absent.
            input.put("useLittleSeriesCredit", useLittleSeriesCredit);
            json.put("input", input);
        } catch (JSONException e) {
        }
        return RequestBodies.toRequestBody(json);
    }
}
