/*
 * Logs one ChangedCoverColor event: the current time in milliseconds as text, then the caller's
 * values in order.
 */
package com.minoto.analytics.tracking.events.cover;

import com.minoto.analytics.tracking.Analytics;

/**
 * Cover: the cover colour was changed in the cover options.
 */
public final class CoverColorChangedEvent {
    public static void track(String productName, String currentColor, String newColor, String position, String coverType) {
        // Concatenation turns a null currentColor into the text "null".
        Analytics.logEvent("ChangedCoverColor",
                System.currentTimeMillis() + "",
                productName,
                currentColor + "",
                newColor,
                position,
                coverType);
    }
}
