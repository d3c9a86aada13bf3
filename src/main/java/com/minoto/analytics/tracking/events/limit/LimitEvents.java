package com.minoto.analytics.tracking.events.limit;

import com.minoto.analytics.tracking.Analytics;

/**
 * Limits: the user tried to go past the most photos a product takes.
 */
public class LimitEvents {
    /**
     * The photo picker refused another photo: the source it came from and the maximum in force.
     */
    public static void limitReached(String source, int maxCount) {
        Analytics.logEvent("LimitReached",
                System.currentTimeMillis() + "",
                source,
                maxCount + "");
    }
}
