/*
 * Logs a preview tap in the editor with the time and the project id.
 */
package com.minoto.analytics.tracking.events.editor;

import com.minoto.analytics.tracking.Analytics;

public class EditorPreviewEvents {
    /**
     * Editor预览界面
     */
    public static void tapPreview(String projectId) {
        Analytics.logEvent("TapPreview", System.currentTimeMillis() + "",
                projectId);
    }
}
