/*
 * Logs a tap on the options screen with the time and the project id.
 */
package com.minoto.analytics.tracking.events.editor;

import com.minoto.analytics.tracking.Analytics;

public class OptionsEvents {
    /**
     * Options界面
     */
    public static void tapOptions(String projectId) {
        Analytics.logEvent("TapOptions", System.currentTimeMillis() + "",
                projectId);
    }
}
