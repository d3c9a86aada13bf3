/*
 * Feeds the network module's API timing events into AnalyticsTracker. logEvent maps to a start
 * event, logDuration to a success with its duration, and logDurationDetail to an error carrying
 * status and sub-status.
 */
package com.minoto.photobooks.bridge;

import com.minoto.analytics.AnalyticsTracker;
import com.minoto.network.NetworkEnvironment;

/**
 * AnalyticsTracker-->EventTracker
 * Network Module
 */
public class TrackerBridge implements NetworkEnvironment.EventTracker {
    @Override
    public void logEvent(String apiName) {
        AnalyticsTracker.onServiceApiStart(apiName);
    }

    @Override
    public void logDuration(String apiName, long duration) {
        AnalyticsTracker.onServiceApiSuccess(apiName, duration);
    }

    @Override
    public void logDurationDetail(String apiName, long duration, String status, String subStatus) {
        AnalyticsTracker.onServiceApiError(apiName, duration, status, subStatus);
    }
}
