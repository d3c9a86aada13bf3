/*
 * Records an opened event for any push-message entry that a launching Intent carries. trackIntent
 * probes the Intent once per entry kind, and each helper reads a Serializable extra under the key
 * its entry class defines. It calls the matching PushTracker method only when that extra is
 * present, using the same keys the order handlers attach to their notification Intents.
 */
package com.minoto.appbase.common.model.cloudmessage;

import android.content.Intent;

import com.minoto.analytics.tracking.events.push.PushTracker;
import com.minoto.appbase.common.model.cloudmessage.entry.ASCampaignEntry;
import com.minoto.appbase.common.model.cloudmessage.entry.ASOrderCancelledEntry;
import com.minoto.appbase.common.model.cloudmessage.entry.ASOrderCompletedEntry;
import com.minoto.appbase.common.model.cloudmessage.entry.ASOrderExceptionEntry;

public class CloudMessageTracker {

    /**
     * All four checks run independently, so an Intent carrying several entries is tracked once per
     * entry it holds, and one carrying none is a no-op.
     */
    public static void trackIntent(Intent intent) {
        trackCancelled(intent);
        trackCompleted(intent);
        trackException(intent);
        trackCampaign(intent);
    }

    private static void trackCancelled(Intent intent) {
        ASOrderCancelledEntry entry = (ASOrderCancelledEntry) intent.getSerializableExtra(ASOrderCancelledEntry.INTENT_KEY);
        if (null != entry) {
            PushTracker.trackOrderCancelledOpened(entry.orderNumber);
        }
    }

    private static void trackCompleted(Intent intent) {
        ASOrderCompletedEntry entry = (ASOrderCompletedEntry) intent.getSerializableExtra(ASOrderCompletedEntry.INTENT_KEY);
        if (null != entry) {
            PushTracker.trackOrderCompletedOpened(entry.orderNumber);
        }
    }

    private static void trackException(Intent intent) {
        ASOrderExceptionEntry entry = (ASOrderExceptionEntry) intent.getSerializableExtra(ASOrderExceptionEntry.INTENT_KEY);
        if (null != entry) {
            PushTracker.trackOrderExceptionOpened(entry.orderNumber);
        }
    }

    private static void trackCampaign(Intent intent) {
        ASCampaignEntry entry = (ASCampaignEntry) intent.getSerializableExtra(ASCampaignEntry.INTENT_EXTRA_CAMPAIGN_ENTRY);
        if (null != entry) {
            // The first argument is the current time in milliseconds as a string, sent alongside
            // the campaign id, bizType and title.
            PushTracker.trackCampaignOpened(System.currentTimeMillis() + "", entry.id, entry.bizType, entry.title);
        }
    }
}
