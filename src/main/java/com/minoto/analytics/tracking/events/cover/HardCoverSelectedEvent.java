package com.minoto.analytics.tracking.events.cover;

import com.minoto.analytics.tracking.Analytics;

/**
 * Cover: the hard cover was chosen in the cover options.
 */
public final class HardCoverSelectedEvent {
    public static void track(String productName, String coverColor, String position) {
        Analytics.logEvent("SelectHardCover",
                System.currentTimeMillis() + "",
                productName,
                coverColor + "",
                position);
    }
}
