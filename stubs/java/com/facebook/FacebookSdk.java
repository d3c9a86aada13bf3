// Stand-in for the Facebook SDK's FacebookSdk (facebook-core): Facebook's sign-in and Graph API
// services can't be had here. Initialising only notes that the app did so.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
