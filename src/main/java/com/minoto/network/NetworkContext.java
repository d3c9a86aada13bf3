/*
 * Static holder for the application context and one shared CommonParamsBuilder; both getters
 * return null until init runs.
 */
package com.minoto.network;

import android.content.Context;

public class NetworkContext {
    private static Context context = null;
    private static CommonParamsBuilder commonParams = null;

    public static void init(Context contextIn) {
        if (contextIn == null) {
            throw new NullPointerException("Context is null, please set context");
        }

        // Keeps the application context, not the caller's own context.
        NetworkContext.context = contextIn.getApplicationContext();

        // Repeated init calls replace the context but keep the first builder.
        if (commonParams == null) {
            commonParams = new CommonParamsBuilder();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static CommonParamsBuilder getCommonParams() {
        return commonParams;
    }
}
