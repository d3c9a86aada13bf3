/*
 * Single-method interface through which a caller is handed a result of type T.
 */
package com.minoto.network;

public interface Callback<T> {
    void callback(T result);
}
