/*
 * Listens for connectivity-change broadcasts and reports the current network kind to one listener.
 * register and unregister must be paired on the stored context. Events that arrive while no
 * listener is set are dropped.
 */
package com.minoto.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.minoto.network.util.NetworkUtils;

public class ASNetworkStateReceiver extends BroadcastReceiver {
    private Context context;

    private NetworkStateListener listener;

    public ASNetworkStateReceiver(Context context) {
        this.context = context;
    }

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        // Android throws IllegalArgumentException if this receiver is not currently registered.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (listener == null) {
                return;
            }

            listener.onNetworkChanged(currentNetworkState());
        }
    }

    /**
     * Wi-Fi is checked first, so when both Wi-Fi and mobile report connected the result is WIFI;
     * if neither does, the result is NONE.
     */
    public ASNetworkState currentNetworkState() {
        ASNetworkState state = ASNetworkState.NONE;
        // Uses the context passed to the constructor, not the one handed to onReceive.
        if (NetworkUtils.isWifiConnected(context)) {
            state = ASNetworkState.WIFI;
        } else if (NetworkUtils.isMobileConnected(context)) {
            state = ASNetworkState.MOBILE;
        }
        return state;
    }


    public enum ASNetworkState {
        WIFI,
        MOBILE,
        NONE
    }

    public interface NetworkStateListener {
        void onNetworkChanged(ASNetworkState state);
    }
}
