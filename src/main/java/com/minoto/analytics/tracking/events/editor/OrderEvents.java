/*
 * Logs entering the order screen with the time and the project id.
 */
package com.minoto.analytics.tracking.events.editor;

import com.minoto.analytics.tracking.Analytics;

public class OrderEvents {
    /**
     * 进入Order界面
     */
    public static void tapOrder(String projectId) {
        Analytics.logEvent("TapOrder", System.currentTimeMillis() + "",
                projectId);
    }
}
