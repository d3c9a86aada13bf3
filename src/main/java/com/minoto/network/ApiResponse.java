/*
 * Wraps a Retrofit response or an error message as a success flag, status code, message and typed
 * body; without a response, success stays false and the status stays 408.
 */
package com.minoto.network;

import java.net.HttpURLConnection;

import retrofit2.Response;

public class ApiResponse<T> {
    public boolean success = false;
    public int statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
    public String message;
    private T data;

    public ApiResponse(String message) {
        this.message = message;
    }

    public ApiResponse(Response<T> response) {
        // Starts from the offline message, which remains when the response is null or the error
        // body cannot be read; requires NetworkContext.init.
        this(NetworkContext.getContext().getString(com.minoto.network.R.string.offline_error_message));
        if (response == null) {
            return;
        }

        statusCode = response.code();
        if (response.isSuccessful()) {
            success = true;

            data = response.body();
            // On success, the message is the body's toString, or null when there is no body.
            message = data != null ? data.toString() : null;
        } else {
            try {
                // string() reads the error body fully and closes it.
                message = response.errorBody().string();
            } catch (Throwable ignored) {
            }
        }
    }

    public T getData() {
        return data;
    }
}
