/*
 * Keeps a thread-safe cancelled flag that cancel sets, always returning true; subclasses read the
 * flag through isCancelled.
 */
package com.minoto.resources;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CancelableBase implements Cancelable {

    private final AtomicBoolean cancelled = new AtomicBoolean();

    @Override
    public boolean cancel() {
	    cancelled.set(true);
	    return true;
    }

    final public boolean isCancelled() {
        return cancelled.get();
    }
}
