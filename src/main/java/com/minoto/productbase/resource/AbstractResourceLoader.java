/*
 * A cancelable loader over a fixed array of resource tasks. load returns the first stream that
 * ResourceLoader can obtain and reports the outcome to a listener chosen by resolveFallback.
 * Cancelling propagates to every task that is itself Cancelable.
 */
package com.minoto.productbase.resource;

import com.minoto.resources.CancelableBase;
import com.minoto.resources.Cancelable;
import com.minoto.resources.LoadListener;
import com.minoto.resources.StreamSource;
import com.minoto.resources.loader.ResourceTask;

public abstract class AbstractResourceLoader extends CancelableBase {
    protected final ResourceTask[] resources;
    private LoadListener fallback;

    public AbstractResourceLoader(ResourceTask[] resources) {
        this.resources = resources;
    }

    /**
     * Tasks are cancelled only when the base cancel succeeds. When super.cancel() returns false,
     * the tasks are untouched and false is returned.
     */
    @Override
    public boolean cancel() {
        if (super.cancel()) {
            for (ResourceTask resource : resources) {
                if (resource instanceof Cancelable) {
                    ((Cancelable) resource).cancel();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A listener returned by the subclass hook takes precedence. If the hook returns null, the
     * fallback field is used.
     */
    private LoadListener resolveFallback() {
        LoadListener listener = selectFallback(fallback);
        return listener == null ? fallback : listener;
    }

    /**
     * With a listener, a found stream triggers onSuccess and a null result triggers onError with
     * code 3. The source is returned either way, and it may be null.
     */
    public StreamSource load() {
        StreamSource source = ResourceLoader.loadFirst(resources);
        LoadListener fb = resolveFallback();
        if (fb != null) {
            if (source != null) {
                fb.onSuccess(source);
            } else {
                fb.onError(3, "Resource not exists.");
            }
        }
        return source;
    }

    // Subclasses may return a listener to use instead of the default one.
    protected LoadListener selectFallback(LoadListener origin) {
        return null;
    }
}
