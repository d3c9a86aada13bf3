/*
 * Holds an Activity through a weak reference so this holder does not keep it from being garbage
 * collected. getActivity returns null once the activity has been collected, so callers must check
 * for null.
 */
package com.minoto.creditcardwidget;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class WeakActivityHolder<A extends Activity> implements ActivityAware {
    private final WeakReference<A> activityRef;

    public WeakActivityHolder(A activity) {
        this.activityRef = new WeakReference(activity);
    }

    public A getActivity() {
        return (A)(this.activityRef.get());
    }
}
