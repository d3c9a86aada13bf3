/*
 * Calls CloudMessageDispatcher.dispatch directly with a bizType and a Bundle built like a push
 * payload. It then inspects the notifications posted through Robolectric's shadow
 * NotificationManager. The boolean result tells whether the dispatcher claimed the message; a
 * claimed message may still post nothing. Each notification's content intent is read back from its
 * PendingIntent to see which screen it would open and with what extras.
 */
package com.minoto.appbase.common.model.cloudmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.minoto.appbase.common.AppRouterFixture;
import com.minoto.appbase.common.model.cloudmessage.entry.ASCampaignEntry;
import com.minoto.appbase.common.ui.activity.upload.ASOrderSucceedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Push messages while the app is in the background: the dispatcher picks the handler by
 * bizType. A completed order posts a notification that opens the order-succeeded screen, a
 * campaign one that opens the splash screen with the campaign; unknown types are left to the
 * caller, and an order message without an order number is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudMessageDispatcherTest {

    private Application app;
    /**
     * Shadow of the system notification service; its count and list reflect what the dispatcher
     * posted.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Installed first, so the campaign path builds its splash intent through the fixture's
        // Screens and carries ACTION_SPLASH.
        AppRouterFixture.install();
        app = RuntimeEnvironment.getApplication();
        // The app goes to the background, as when a push arrives with no screen showing.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * keyValues alternates key and value, e.g. ("orderNumber", "O-7", "title", "x") adds two
     * extras beside bizType. An odd count throws on the last key, since i + 1 runs past the array.
     */
    private static Bundle message(String bizType, String... keyValues) {
        Bundle bundle = new Bundle();
        bundle.putString("bizType", bizType);
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    private static Intent contentIntent(Notification notification) {
        // getSavedIntent returns the intent the PendingIntent was created from.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void completedOrderNotifiesAndOpensTheOrderSucceededScreen() {
        // The bizType is passed separately from the bundle, which also carries it.
        assertTrue(CloudMessageDispatcher.dispatch(app, "OrderCompleted",
                message("OrderCompleted", "orderNumber", "O-7", "title", "Order shipped", "message", "On its way")));

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Order shipped", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent intent = contentIntent(notification);
        // The target here is an explicit component, not a fixture marker action, and the order
        // number travels as the extra order_number.
        assertEquals(ASOrderSucceedActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("O-7", intent.getStringExtra("order_number"));
    }

    @Test
    public void campaignNotifiesAndOpensTheSplashScreenWithTheCampaign() {
        assertTrue(CloudMessageDispatcher.dispatch(app, "campaign",
                message("campaign", "campaignId", "C-3", "title", "Spring sale", "linkpage", "zno://app/home")));

        assertEquals(1, notifications.size());
        Intent intent = contentIntent(notifications.getAllNotifications().get(0));
        assertEquals(AppRouterFixture.ACTION_SPLASH, intent.getAction());
        // The campaign comes back as a serialized ASCampaignEntry: the bundle's campaignId becomes
        // id, and linkpage keeps its name.
        ASCampaignEntry entry = (ASCampaignEntry) intent.getSerializableExtra(ASCampaignEntry.INTENT_EXTRA_CAMPAIGN_ENTRY);
        assertEquals("C-3", entry.id);
        assertEquals("zno://app/home", entry.linkpage);
    }

    @Test
    public void unknownTypeIsLeftToTheCaller() {
        assertFalse(CloudMessageDispatcher.dispatch(app, "OrderShipped", message("OrderShipped", "orderNumber", "O-7")));
        // A null bizType is also left unclaimed.
        assertFalse(CloudMessageDispatcher.dispatch(app, null, message(null)));

        assertEquals(0, notifications.size());
    }

    @Test
    public void orderMessageWithoutOrderNumberIsDropped() {
        // Still true: the message is claimed even though no notification follows.
        assertTrue(CloudMessageDispatcher.dispatch(app, "OrderCompleted", message("OrderCompleted", "title", "Order shipped")));

        assertEquals(0, notifications.size());
    }
}
