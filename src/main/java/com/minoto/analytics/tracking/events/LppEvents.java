/*
 * Logs the chosen filter mode with a timestamp, its name, and whether it was the default, sent as
 * "true" or "false".
 */
package com.minoto.analytics.tracking.events;

import com.minoto.analytics.tracking.Analytics;

/**
 * LPP：过滤方式埋点
 */
public final class LppEvents {
    /**
     * 选择过滤方式
     */
    public static void selectLpp(String lppName, boolean isDefault) {
        Analytics.logEvent("SelectLPP",
                System.currentTimeMillis() + "",
                lppName,
                isDefault + "");
    }
}
