// A stand-in replacement of the app's backend for local runs and tests: one response, and the
// three envelopes the app's BaseResult judges (old API respCode, new API errorCode, API v1
// ret_code).
package com.minoto.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public final class Reply {

    static final String JSON = "application/json; charset=utf-8";
    static final String XML = "text/xml; charset=utf-8";
    static final String TEXT = "text/plain; charset=utf-8";

    public final int status;
    public final String contentType;
    public final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Reply status(int status, String contentType, String body) {
        return new Reply(status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    static Reply json(JsonElement body) {
        return status(200, JSON, body.toString());
    }

    static Reply text(String body) {
        return status(200, TEXT, body);
    }

    static Reply xml(String body) {
        return status(200, XML, body);
    }

    static Reply notFound(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return status(404, JSON, body.toString());
    }

    /** Old API success: respCode 200, with data when given. */
    static Reply ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("respCode", 200);
        body.addProperty("respMsg", "success");
        if (data != null) {
            body.add("data", data);
        }
        return json(body);
    }

    /** Old API success with a message the app shows (e.g. after a coupon is applied). */
    static Reply ok(JsonElement data, String respMsg) {
        JsonObject body = new JsonObject();
        body.addProperty("respCode", 200);
        body.addProperty("respMsg", respMsg);
        if (data != null) {
            body.add("data", data);
        }
        return json(body);
    }

    /** Old API refusal: the app shows respMsg and reports respCode. */
    static Reply refused(int respCode, String respMsg) {
        JsonObject body = new JsonObject();
        body.addProperty("respCode", respCode);
        body.addProperty("respMsg", respMsg);
        return json(body);
    }

    /** Token not issued here, or no longer valid: the app signs the user out (respCode 401). */
    static Reply tokenInvalid() {
        return refused(401, "Your session has expired. Please sign in again.");
    }

    /** New API success: errorCode 0. */
    static Reply newOk(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", 0);
        body.addProperty("msg", "success");
        if (data != null) {
            body.add("data", data);
        }
        return json(body);
    }

    /** New API refusal: a non-zero errorCode, shown through msg. */
    static Reply newRefused(int errorCode, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", errorCode);
        body.addProperty("msg", msg);
        return json(body);
    }

    /** API v1 success: ret_code 200000. */
    static Reply v1Ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("ret_code", 200000);
        body.addProperty("ret_msg", "success");
        body.add("data", data);
        return json(body);
    }
}
