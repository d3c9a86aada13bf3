package com.minoto.common;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

/**
 * Holds the application and the current top-level activity.
 */
public final class AppContext {

    /**
     * Must be set before AppConfig.init, which reads it to load the version and guid.
     */
    private static Application application;

    private static WeakReference<Activity> activityRef;

    public static void setApplication(Application value) {
        application = value;
    }

    public static Application getApplication() {
        return application;
    }

    // The top-level activity is held weakly so it is not kept alive by this class.
    public static void setActivity(Activity value) {
        activityRef = new WeakReference<>(value);
    }

    /**
     * Null if no activity was set or it has been collected.
     */
    public static Activity getActivity() {
        WeakReference<Activity> ref = activityRef;
        return ref == null ? null : ref.get();
    }

}
