/*
 * RxJava predicate that accepts only throwables implementing ErrorMarker.
 */
package com.minoto.network;

import com.minoto.network.exception.ErrorMarker;

import io.reactivex.functions.Predicate;

public class ApiErrorFilter implements Predicate {
    @Override
    public boolean test(Object o) throws Exception {
        // Items must be Throwables; anything else fails the cast with ClassCastException.
        return isApiException((Throwable) o);
    }

    public boolean isApiException(Throwable t) {
        return t instanceof ErrorMarker;
    }
}
