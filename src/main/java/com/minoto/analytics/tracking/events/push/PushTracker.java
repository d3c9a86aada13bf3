package com.minoto.analytics.tracking.events.push;

import com.minoto.analytics.tracking.Analytics;

/**
 * Push: receipt and opening of the cloud messages (order cancelled, completed, exception and
 * campaign).
 */
public final class PushTracker {

    public static void trackOrderCancelledReceived(String orderNumber) {
        Analytics.logEvent("PushOrderCancelledReceived", orderNumber);
    }

    public static void trackOrderCancelledOpened(String orderNumber) {
        Analytics.logEvent("PushOrderCancelledOpened", orderNumber);
    }

    public static void trackOrderCompletedReceived(String orderNumber) {
        Analytics.logEvent("PushOrderCompletedReceived", orderNumber);
    }

    public static void trackOrderCompletedOpened(String orderNumber) {
        Analytics.logEvent("PushOrderCompletedOpened", orderNumber);
    }

    public static void trackOrderExceptionReceived(String orderNumber) {
        Analytics.logEvent("PushOrderExceptionReceived", orderNumber);
    }

    public static void trackOrderExceptionOpened(String orderNumber) {
        Analytics.logEvent("PushOrderExceptionOpened", orderNumber);
    }

    public static void trackCampaignReceived(String linkPage) {
        Analytics.logEvent("PushCampaignReceived", linkPage);
    }

    /**
     * The time is passed in by the caller as text, followed by the campaign id, bizType and title.
     */
    public static void trackCampaignOpened(String time, String campaignId, String bizType, String title) {
        Analytics.logEvent("PushCampaignOpened", time, campaignId, bizType, title);
    }
}
