/*
 * Posts a notification that dismisses on tap and opens the given Intent, on the channel returned
 * by NotificationChannels. The short overload always alerts, while the long one lets callers drop
 * the sound and keep only vibration and lights. The uid serves as both PendingIntent request code
 * and notification id, so posting again with the same uid replaces the earlier notification and
 * updates its Intent extras.
 */
package com.minoto.appbase.common.model.cloudmessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.minoto.appbase.R;
import com.minoto.productbase.upload.NotificationChannels;

public final class Notifications {

    public static void showNotification(final Context context, int uid, String title, String message, Intent intent) {
        showNotification(context, uid, title, message, intent, true);
    }

    public static void showNotification(final Context context, int uid, String title, String message, Intent intent, boolean doAlert) {

        // Ticker text and expanded big-text content are filled in only when message is non-empty;
        // otherwise the ticker stays the empty string and the style gets no title or text.
        String tickerText = "";
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        if (!TextUtils.isEmpty(message)) {
            style.setBigContentTitle(title);
            style.bigText(message);
            tickerText = title + '\n' + message;
        }

        if (null != intent) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager nothing is posted and no channel is created.
        if (manager == null) {
            return;
        }
        String channelId = NotificationChannels.createCommonChannel(context);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, uid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(style)
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(doAlert ? Notification.DEFAULT_ALL : Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setTicker(tickerText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(uid, notification);
    }

}
