// Stand-in for the Facebook SDK's FacebookSdk (facebook-core): Facebook's sign-in and Graph API
// services can't be had here. Initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
