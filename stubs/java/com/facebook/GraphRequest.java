// Stand-in for the Facebook SDK's GraphRequest (facebook-core): Facebook's Graph API can't be had
// here. A request goes over HTTP to the Graph host that the app's setting
// com.minoto.timeline.model.PhotoSourceHosts names (the replacement in stubs/ when it is pointed
// there), with the token as access_token, and its callback gets the answer.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.minoto.timeline.model.PhotoSourceHosts;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final String url;
    private Bundle parameters;
    private Callback callback;

    /**
     * The httpMethod argument is dropped here, so every request goes out as a GET with its
     * parameters in the query string; the Facebook SDK sends it with the given method.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this(accessToken, graphPath, null, parameters, callback);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, String url, Bundle parameters, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.url = url;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    /** A request for a full url (a paging link), which already carries its parameters. */
    static GraphRequest forUrl(AccessToken accessToken, String url) {
        return new GraphRequest(accessToken, null, url, null, null);
    }

    /** The signed-in user ("me"); the object goes to the callback. */
    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        // The callback is invoked without a null check, so a null callback throws when the
        // response comes in; the Facebook SDK's newMeRequest skips a null callback.
        return new GraphRequest(accessToken, "me", (Bundle) null, (HttpMethod) null,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Runs the request on this thread and hands the response to the callback first. */
    public GraphResponse executeAndWait() {
        GraphResponse response = perform();
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    /** Runs the request on another thread; the callback gets the response on the main thread. */
    public void executeAsync() {
        // Returns nothing here, where the Facebook SDK's executeAsync returns the
        // GraphRequestAsyncTask it started.
        new Thread(() -> {
            GraphResponse response = perform();
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
            }
        }).start();
    }

    private GraphResponse perform() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(buildUrl()).openConnection();
            try {
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                String body = in == null ? "" : read(in);
                JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                if (status >= 400 || json.has("error")) {
                    JSONObject error = json.optJSONObject("error");
                    String message = error != null ? error.optString("message", "") : "";
                    return new GraphResponse(this, null,
                            new FacebookRequestError(message.isEmpty() ? "HTTP " + status : message));
                }
                return new GraphResponse(this, json, null);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return new GraphResponse(this, null, new FacebookRequestError(String.valueOf(e.getMessage())));
        }
    }

    private String buildUrl() throws Exception {
        if (url != null) {
            return url;
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        StringBuilder query = new StringBuilder();
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            query.append(query.length() == 0 ? "?" : "&")
                    .append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        }
        if (accessToken != null) {
            query.append(query.length() == 0 ? "?" : "&")
                    .append("access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
        }
        return PhotoSourceHosts.graph() + "/" + path + query;
    }

    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
