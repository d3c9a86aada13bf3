// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging): the push
// service can't be had here, so nothing ever delivers a message or a token to it. A subclass still
// runs as a plain Android service; the callbacks below do nothing unless it overrides them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** A new registration token for this device. */
    public void onNewToken(String token) {
    }

    /** A message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** The server dropped pending messages. */
    public void onDeletedMessages() {
    }

    /** An upstream message was sent. */
    public void onMessageSent(String messageId) {
    }

    /** An upstream message could not be sent. */
    public void onSendError(String messageId, Exception exception) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
