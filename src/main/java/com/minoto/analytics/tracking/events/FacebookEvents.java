/*
 * Times a Facebook link flow. linkToFacebook stores its start time in a static field, and
 * successToFacebook reports the milliseconds elapsed since then.
 */
package com.minoto.analytics.tracking.events;

import com.minoto.analytics.tracking.Analytics;

public class FacebookEvents {
    private static long startTime;

    public static void linkToFacebook(String selectedPhotoType) {
        startTime = System.currentTimeMillis();
        Analytics.logEvent("LinkToFacebook",
                startTime + "", selectedPhotoType);
    }

    public static void successToFacebook(String selectedPhotoType) {
        // If no link call came first, startTime is still 0 and the duration equals the whole epoch
        // time in milliseconds.
        long duration = System.currentTimeMillis() - startTime;
        Analytics.logEvent("SuccessToFacebook",
                System.currentTimeMillis() + "", selectedPhotoType, duration + "");
    }
}
