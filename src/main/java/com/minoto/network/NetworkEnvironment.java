/*
 * Process-wide slot for one NetworkEnvironment that supplies host information and an event
 * tracker; setInstance replaces it, and getInstance returns null until one is set.
 */
package com.minoto.network;

public abstract class NetworkEnvironment {

    private static NetworkEnvironment instance;

    public static void setInstance(NetworkEnvironment environment) {
        instance = environment;
    }

    public static NetworkEnvironment getInstance() {
        return instance;
    }

    // APIs
    public abstract AppInfo getInfo();

    public abstract EventTracker getTracker();

    public interface AppInfo {
        String getCdnHost();

        String getBaseUrl();

        String getWebHost();

        String getApiHost();

        String getImageHost();

        String getStatHost();
    }

    public interface EventTracker {
        /**
         * Shared tracker whose three methods do nothing, usable wherever tracking should be
         * skipped.
         */
        EventTracker NOOP = new EventTracker() {
            @Override
            public void logEvent(String event) {
            }

            @Override
            public void logDuration(String event, long duration) {
            }

            @Override
            public void logDurationDetail(String event, long duration, String memo, String extra) {
            }
        };

        void logEvent(String event);

        void logDuration(String event, long duration);

        void logDurationDetail(String event, long duration, String memo, String extra);
    }
}
