/*
 * Wraps an Rx observer and forwards items, completion and errors to it. An invalid-token error is
 * the exception: it clears the session and opens sign-in from the current activity instead of
 * reaching the wrapped observer.
 */
package com.minoto.productbase.model;

import android.content.Intent;

import com.minoto.common.AppContext;
import com.minoto.network.exception.TokenInvalidException;
import com.minoto.productbase.ProductBase;

import io.reactivex.observers.DisposableObserver;

public class TokenRedirectObserver<T> extends DisposableObserver<T> {
    private DisposableObserver<T> delegate;
    private int requestCode;

    public TokenRedirectObserver(DisposableObserver<T> delegate) {
        // -1 marks no request code, so sign-in starts without waiting for a result.
        this(delegate, -1);
    }

    public TokenRedirectObserver(DisposableObserver<T> delegate, int requestCode) {
        this.delegate = delegate;
        this.requestCode = requestCode;
    }

    @Override
    public void onNext(T t) {
        delegate.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof TokenInvalidException) {
            ProductBase.getInstance().getUiHelper().clearSession();
            Intent intent = ProductBase.getInstance().getCartNavigator().createSignInIntent(AppContext.getActivity(), true);
            // A request code of 0 or more starts sign-in for a result, so the activity gets that
            // code back when sign-in returns.
            if (requestCode >= 0) {
                AppContext.getActivity().startActivityForResult(intent, requestCode);
            } else {
                AppContext.getActivity().startActivity(intent);
            }
            // The wrapped observer never sees this error; its onError runs only for other
            // failures.
            return;
        }
        delegate.onError(e);
    }

    @Override
    public void onComplete() {
        delegate.onComplete();
    }
}
