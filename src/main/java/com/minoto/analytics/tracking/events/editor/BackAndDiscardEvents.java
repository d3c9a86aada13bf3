/*
 * Logs a back tap that discards editing. It sends the time, the project id, and the change flag as
 * text, so 0 becomes "0".
 */
package com.minoto.analytics.tracking.events.editor;

import com.minoto.analytics.tracking.Analytics;

public class BackAndDiscardEvents {
    /**
     * @param projectId
     *            父工程ID
     * @param hasChanged
     *            是否有改动 （1：有改动，0：无改动）
     */
    public static void tapBackAndDiscard(String projectId, int hasChanged) {
        Analytics.logEvent("TapBackAndDiscard",
                System.currentTimeMillis() + "", projectId, hasChanged + "");
    }
}
