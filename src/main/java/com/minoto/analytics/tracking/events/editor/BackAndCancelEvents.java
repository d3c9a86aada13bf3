/*
 * Logs a back tap that cancels editing. It sends the time, the project id, and the change flag as
 * text, so 1 becomes "1".
 */
package com.minoto.analytics.tracking.events.editor;

import com.minoto.analytics.tracking.Analytics;

public class BackAndCancelEvents {
    /**
     * 点击Back并取消编辑
     *
     * @param projectId
     *            父工程ID
     * @param hasChanged
     *            是否有改动 （1：有改动，0：无改动）
     */
    public static void tapBackAndCancel(String projectId, int hasChanged) {
        Analytics.logEvent("TapBackAndCancel",
                System.currentTimeMillis() + "", projectId, hasChanged + "");
    }
}
