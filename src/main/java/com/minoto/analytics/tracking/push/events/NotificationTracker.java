package com.minoto.analytics.tracking.push.events;

import com.minoto.analytics.tracking.Analytics;

/**
 * Push: a cloud message with a business type reached the app, before it is handed on (see
 * PushTracker for the receipt and opening of each kind).
 */
public final class NotificationTracker {

    /**
     * The message's data, as text.
     */
    public static void logNotificationReceive(String data) {
        Analytics.logEvent("NotificationReceive",
                System.currentTimeMillis() + "",
                data);
    }
}
