/*
 * Times an Instagram link flow. linkToInstagram stores its start time in a static field, and
 * successToInstagram reports the milliseconds elapsed since then.
 */
package com.minoto.analytics.tracking.events;

import com.minoto.analytics.tracking.Analytics;

public class InstagramEvents {
    private static long startTime;

    public static void linkToInstagram(String selectedPhotoType) {
        startTime = System.currentTimeMillis();
        Analytics.logEvent("LinkToInstagram",
                startTime + "", selectedPhotoType);
    }

    public static void successToInstagram(String selectedPhotoType) {
        // If no link call came first, startTime is still 0 and the duration equals the whole epoch
        // time in milliseconds.
        long duration = System.currentTimeMillis() - startTime;
        Analytics.logEvent("SuccessToInstagram",
                System.currentTimeMillis() + "", selectedPhotoType, duration + "");
    }
}
