/*
 * Static helpers that ask the platform ConnectivityManager about network state. One names the
 * active network, one reports whether any network is connected, and two check Wi-Fi or mobile
 * through a shared private helper. The any-network check counts only CONNECTED, while the per-type
 * checks also accept CONNECTING.
 */
package com.minoto.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public final class NetworkUtils {

    public static String getActiveNetworkName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // An empty string means the service is unavailable, while 'noConnectivity' means no
        // network is active, so callers can tell both cases apart from a real name.
        if (connectivityManager == null) {
            return "";
        }

        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return "noConnectivity";
        }

        // For mobile networks the extra info is preferred, falling back to the type name when it
        // is empty.
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            String mobile = activeNetworkInfo.getExtraInfo();
            if (TextUtils.isEmpty(mobile)) {
                mobile = activeNetworkInfo.getTypeName();
            }
            return mobile;
        } else {
            return activeNetworkInfo.getTypeName();
        }
    }

    /**
     * Check if any network is connected.
     */
    public static boolean isConnected(Context context) {
        if(context == null) {
            throw new NullPointerException();
        }

        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if(mgr == null) {
            return false;
        }

        // Returns true at the first network found in CONNECTED state; a null array, or no
        // connected network, gives false.
        NetworkInfo[] info = mgr.getAllNetworkInfo();
        if (info != null) {
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isNetworkTypeConnected(Context context, int type) {
        if(context == null) {
            throw new NullPointerException();
        }

        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getNetworkInfo(type);
        // CONNECTING counts here, so this can return true for a network that isConnected would not
        // yet count.
        return info != null
                && (info.getState() == NetworkInfo.State.CONNECTED || info
                .getState() == NetworkInfo.State.CONNECTING);
    }

    public static boolean isWifiConnected(Context context) {
        return isNetworkTypeConnected(context,
                ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isNetworkTypeConnected(context,
                ConnectivityManager.TYPE_MOBILE);
    }
}
