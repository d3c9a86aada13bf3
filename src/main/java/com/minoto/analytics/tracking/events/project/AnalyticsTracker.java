package com.minoto.analytics.tracking.events.project;

import com.minoto.analytics.tracking.Analytics;

/**
 * Project: events of a saved project that is opened again for editing (the book and Little Black
 * Book previews).
 */
public class AnalyticsTracker {
    /**
     * The Edit button of a project preview: the project leaves the cart and opens in its editor.
     */
    public static void trackEditProject(String productName, String projectId) {
        Analytics.logEvent("EditProject",
                System.currentTimeMillis() + "",
                productName,
                projectId);
    }
}
