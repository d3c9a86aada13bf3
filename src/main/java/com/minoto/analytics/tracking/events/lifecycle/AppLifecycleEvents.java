/*
 * Logs the app going to the background. No timestamp is added, so the time in foreground is
 * eventParameter1, followed by the start time and the id as text.
 */
package com.minoto.analytics.tracking.events.lifecycle;

import com.minoto.analytics.tracking.Analytics;

/**
 * 程序生命周期
 */
public class AppLifecycleEvents {
    /**
     * 程序进入后台
     */
    public static void appDidEnterBackground(String timeInForeground, long appStartTime, int enteredId) {
        Analytics.logEvent("AppDidEnterBackground",
                timeInForeground,
                appStartTime + "",
                enteredId + "");
    }
}
