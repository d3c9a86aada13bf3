/*
 * Turns a campaign push into a notification without sound: it parses the bundle, reports receipt
 * with the link page, asks the app navigator for the campaign Intent and posts it with alerting
 * off.
 */
package com.minoto.appbase.common.model.cloudmessage.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.minoto.analytics.tracking.events.push.PushTracker;
import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.model.cloudmessage.CloudMessageHandler;
import com.minoto.appbase.common.model.cloudmessage.Notifications;

public class CampaignEntryHandler implements CloudMessageHandler{
    protected Context context;

    public CampaignEntryHandler(final Context appContext) {
        context = appContext;
    }

    @Override
    public void handle(final String bizType, final Bundle bundle) {
        ASCampaignEntry entry = new ASCampaignEntry(bundle);

        PushTracker.trackCampaignReceived(entry.linkpage);

        Intent intent = AppRouter.getInstance().getNavigator().createCampaignIntent(context, null, entry);
        // bizType plus campaign id gives a stable id, so a repeated campaign replaces its
        // notification; a missing field joins as the text "null".
        String notificationId = entry.bizType + entry.id;
        Notifications.showNotification(context, notificationId.hashCode(), entry.title, entry.message, intent, false);
    }
}
