/*
 * Builds the network layer around one test server: useServer starts NetworkContext on the
 * Robolectric application, then installs a NetworkEnvironment whose AppInfo gives the same host
 * for every kind of host and whose tracker is EventTracker.NOOP.
 */
package com.minoto.network;

import org.robolectric.RuntimeEnvironment;

/** Test support: the app's network layer with every host pointed at one server, as the app sets it up. */
public final class TestNetwork {

    private TestNetwork() {
    }

    public static void useServer(final String host) {
        NetworkContext.init(RuntimeEnvironment.getApplication());
        NetworkEnvironment.setInstance(new NetworkEnvironment() {
            @Override
            public AppInfo getInfo() {
                // The host comes back unchanged for the CDN, base, web, API, image and stat hosts,
                // so requests aimed at any of them reach the one server.
                return new AppInfo() {
                    @Override public String getCdnHost() { return host; }
                    @Override public String getBaseUrl() { return host; }
                    @Override public String getWebHost() { return host; }
                    @Override public String getApiHost() { return host; }
                    @Override public String getImageHost() { return host; }
                    @Override public String getStatHost() { return host; }
                };
            }

            @Override
            public EventTracker getTracker() {
                return EventTracker.NOOP;
            }
        });
    }
}
