/*
 * Builds JSON request bodies: a common object holding an auth block from the current session plus
 * every common parameter at top level, and helpers that wrap JSON text as an application/json
 * body.
 */
package com.minoto.network;

import com.minoto.common.data.model.Layout2;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBodies {

    public static JSONObject buildCommonJson() {
        Layout2 session = com.minoto.common.data.UserSession.getCurrent();
        JSONObject json = new JSONObject();
        if (session == null) {
            // With no session the result is an empty object, with no auth block and no common
            // parameters.
            return json;
        }

        JSONObject authJson = new JSONObject();
        try {
            // org.json drops keys put with a null value, so null session fields are missing from
            // auth.
            authJson.put("customerId", session.getName());
            authJson.put("securityToken", session.getSize());
            authJson.put("timestamp", session.getNote());
            json.put("auth", authJson);

            // Uses its own CommonParamsBuilder, so this works without NetworkContext.init; uid,
            // and when non-empty also timestamp and securityToken, therefore appear at top level
            // as well as inside auth.
            CommonParamsBuilder paramsBuilder = new CommonParamsBuilder();
            Map<String, String> params = paramsBuilder.buildParams();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException ignored) {
        }

        return json;
    }

    public static RequestBody buildCommonBody() {
        return toRequestBody(buildCommonJson());
    }

    public static RequestBody toRequestBody(JSONObject json) {
        return RequestBody.create(MediaType.parse("application/json"), json.toString());
    }

    public static RequestBody toRequestBody(JSONArray array) {
        return RequestBody.create(MediaType.parse("application/json"), array.toString());
    }
}
