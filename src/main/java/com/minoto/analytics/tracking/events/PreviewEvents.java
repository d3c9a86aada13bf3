/*
 * Logs a tap on the product packaging preview. Unlike most events here, the product name is
 * eventParameter1 and the timestamp is eventParameter2.
 */
package com.minoto.analytics.tracking.events;

import com.minoto.analytics.tracking.Analytics;

/**
 * Preview:预览界面的埋点
 */
public final class PreviewEvents {
    /**
     * 点击产品包装预览
     */
    public static void clickPpEntrance(String productName) {
        Analytics.logEvent("ClickPPEntrance",
                productName,
                System.currentTimeMillis() + "");
    }
}
