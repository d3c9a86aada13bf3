/*
 * Receives Firebase push events. A new token is logged and then re-registered with the backend.
 * Messages that carry a `bizType` are tracked and handed to the app's dispatcher. The Firebase
 * default handling runs only when the dispatcher does not report the message as handled. The
 * remaining overrides only call super.
 */
package com.minoto.photobooks.firebase;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.minoto.analytics.tracking.push.events.NotificationTracker;
import com.minoto.appbase.common.model.cloudmessage.CloudMessageDispatcher;
import com.minoto.common.logging.ErrorLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AppFirebaseInstanceIdService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        ErrorLogger.logTagged("FCM Token", token);

        // The registrar fetches the token from Firebase itself rather than using the value
        // received here.
        PushTokenRegistrar registrar = new PushTokenRegistrar();
        registrar.register();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        boolean notified = false;

        // The message payload is read from the extras of the intent built from the message. A
        // message without extras skips dispatch entirely.
        Bundle data = message.toIntent().getExtras();
        if (data != null) {
            ErrorLogger.logMessage( "Received message :" + data.toString());

            String type = data.getString("bizType");
            // Only messages with a non-empty `bizType` are logged as received and dispatched.
            if (!TextUtils.isEmpty(type)) {
                NotificationTracker.logNotificationReceive(data.toString());
                notified = CloudMessageDispatcher.dispatch(getApplicationContext(), type, data);
            }
        }

        // This runs when there is no payload, no type, or the dispatcher returned false.
        if (!notified) {
            super.onMessageReceived(message);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
}
