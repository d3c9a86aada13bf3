// A stand-in replacement of the app's backend for local runs and tests: one parsed request.
// Holds the query parameters (the app's common params ride in every query), the form fields
// or JSON body, and the caller's credentials as the app sends them.
package com.minoto.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {

    public final String method;
    public final String path;
    public final String host;
    public final Map<String, String> query;
    public final Map<String, String> form;
    /** The parsed body when it is JSON (object or array), else null. */
    public final JsonElement json;
    public final String body;
    /** The body as sent (multipart uploads carry binary files), and its Content-Type ("" if none). */
    public final byte[] raw;
    public final String contentType;

    private Request(String method, String path, String host, Map<String, String> query,
                    Map<String, String> form, JsonElement json, byte[] raw, String contentType) {
        this.method = method;
        this.path = path;
        this.host = host;
        this.query = query;
        this.form = form;
        this.json = json;
        this.raw = raw;
        this.body = new String(raw, StandardCharsets.UTF_8);
        this.contentType = contentType == null ? "" : contentType;
    }

    static Request read(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        // OkHttp trims the trailing space some of the app's paths carry; do the same here.
        String path = exchange.getRequestURI().getPath().trim();
        String host = exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> query = decodePairs(exchange.getRequestURI().getRawQuery());
        byte[] raw = readAll(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new LinkedHashMap<>();
        JsonElement json = null;
        if (contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
            form = decodePairs(body);
        } else if (contentType != null && contentType.contains("json")) {
            try {
                json = JsonParser.parseString(body);
            } catch (RuntimeException e) {
                json = null;
            }
        }
        return new Request(method, path, host, query, form, json, raw, contentType);
    }

    /** The origin the caller used, e.g. http://127.0.0.1:8080, for URLs handed back to it. */
    public String baseUrl() {
        return "http://" + (host == null ? "127.0.0.1" : host);
    }

    public String query(String name) {
        String value = query.get(name);
        return value == null ? "" : value;
    }

    public String form(String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    /** A string field of the JSON object body, "" when absent. */
    public String jsonField(String name) {
        if (json == null || !json.isJsonObject()) {
            return "";
        }
        JsonElement value = json.getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * The credentials the caller carries: the body's auth block when present, else the
     * uid/securityToken/timestamp query params. Null when it carries none (uid is the literal
     * string "null" when the app is signed out).
     */
    public Credentials credentials() {
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("auth")) {
            JsonObject auth = json.getAsJsonObject().getAsJsonObject("auth");
            return new Credentials(string(auth, "customerId"), string(auth, "securityToken"),
                    string(auth, "timestamp"));
        }
        String uid = query("uid");
        if (uid.isEmpty() || "null".equals(uid)) {
            return null;
        }
        return new Credentials(uid, query("securityToken"), query("timestamp"));
    }

    /** A boolean field of the JSON object body (true, or the string "true"); false when absent. */
    public boolean jsonBoolean(String name) {
        return "true".equalsIgnoreCase(jsonField(name));
    }

    /** An object field of the JSON object body (e.g. the "input" block), or an empty object. */
    public JsonObject jsonObject(String name) {
        if (json != null && json.isJsonObject()) {
            JsonElement value = json.getAsJsonObject().get(name);
            if (value != null && value.isJsonObject()) {
                return value.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** A string field of a JSON object, "" when absent or null. */
    static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** Decodes a=1&b=2 pairs; a repeated name keeps its first value. */
    static Map<String, String> decodePairs(String raw) throws UnsupportedEncodingException {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return pairs;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!pairs.containsKey(name)) {
                pairs.put(name, value);
            }
        }
        return pairs;
    }

    /** The customerId/securityToken/timestamp triple the app got at sign-in. */
    public static final class Credentials {
        public final String customerId;
        public final String securityToken;
        public final String timestamp;

        Credentials(String customerId, String securityToken, String timestamp) {
            this.customerId = customerId;
            this.securityToken = securityToken;
            this.timestamp = timestamp;
        }
    }
}
