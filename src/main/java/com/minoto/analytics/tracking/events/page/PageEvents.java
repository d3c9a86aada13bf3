package com.minoto.analytics.tracking.events.page;

import com.minoto.analytics.tracking.Analytics;

/**
 * Page events: a tap on a page in a print editor's page grid.
 */
public class PageEvents {
    /**
     * 点击页面
     */
    public static void tapPage(String productId) {
        // The timestamp is eventParameter1 and productId is eventParameter2.
        Analytics.logEvent("TapPage", System.currentTimeMillis() + "",
                productId);
    }
}
