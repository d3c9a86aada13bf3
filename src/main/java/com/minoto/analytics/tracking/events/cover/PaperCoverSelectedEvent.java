package com.minoto.analytics.tracking.events.cover;

import com.minoto.analytics.tracking.Analytics;

/**
 * Cover: the paper cover was chosen in the cover options.
 */
public final class PaperCoverSelectedEvent {
    public static void track(String productName, String coverColor, String position) {
        Analytics.logEvent("SelectPaperCover",
                System.currentTimeMillis() + "",
                productName,
                coverColor + "",
                position);
    }
}
