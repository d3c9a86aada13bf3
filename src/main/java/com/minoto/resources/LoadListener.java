/*
 * Receives a load's outcome: the loaded data, or an integer error code with a message.
 */
package com.minoto.resources;

public interface LoadListener<T> {
    void onSuccess(T data);
    void onError(int err, String message);
}
