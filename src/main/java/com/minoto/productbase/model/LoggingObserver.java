/*
 * Rx observer that ignores items and completion and only passes errors to the error logger.
 */
package com.minoto.productbase.model;

import com.minoto.common.logging.ErrorLogger;

import io.reactivex.observers.DisposableObserver;

public class LoggingObserver<T> extends DisposableObserver<T> {
    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        ErrorLogger.logError(e);
    }

    @Override
    public void onNext(T t) {
    }
}
