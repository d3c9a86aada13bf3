/*
 * Logs the chosen color mode with a timestamp, its name, and whether it was the default, sent as
 * "true" or "false".
 */
package com.minoto.analytics.tracking.events;

import com.minoto.analytics.tracking.Analytics;

/**
 * LSC：颜色方式埋点
 */
public final class LscEvents {
    /**
     * 选择颜色方式
     */
    public static void selectLsc(String lscName, boolean isDefault) {
        Analytics.logEvent("SelectLSC",
                System.currentTimeMillis() + "",
                lscName,
                isDefault + "");
    }
}
