/*
 * Static accessors that read each host or the base URL from the current NetworkEnvironment info on
 * every call. Nothing is cached here, so each result reflects whatever the environment info
 * returns at call time.
 */
package com.minoto.network.util;

import com.minoto.network.NetworkEnvironment;

public class HostConfig {

    public static String getApiHost() {
        return NetworkEnvironment.getInstance().getInfo().getApiHost();
    }

    public static String getCdnHost() {
        return NetworkEnvironment.getInstance().getInfo().getCdnHost();
    }

    public static String getWebHost() {
        return NetworkEnvironment.getInstance().getInfo().getWebHost();
    }

    public static String getStatHost() { return NetworkEnvironment.getInstance().getInfo().getStatHost();}

    public static String getImageHost() {
        return NetworkEnvironment.getInstance().getInfo().getImageHost();
    }

    public static String getBaseUrl() {
        return NetworkEnvironment.getInstance().getInfo().getBaseUrl();
    }
}
