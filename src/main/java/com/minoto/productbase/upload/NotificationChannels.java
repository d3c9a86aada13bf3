/*
 * Creates the app's common and upload notification channels and returns their ids for
 * NotificationCompat builders. Both methods return the id even when no channel was made, either
 * because there is no NotificationManager or because Android is older than O. Callers can
 * therefore always pass the id to a builder, which ignores it before O.
 */
package com.minoto.productbase.upload;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannels
{
    public static String createCommonChannel(Context context)
    {
        String COMMON_CHANNEL_ID = "COMMON_CHANNEL";

        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null)
        {
            return COMMON_CHANNEL_ID;
        }
        // Channels exist only from Android O. Creating a channel again with an existing id does
        // not add a duplicate, so repeated calls, for example on each service start, are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(COMMON_CHANNEL_ID,
                    "System Notification",
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription("For sale info and updates about your order status.");
            notificationManager.createNotificationChannel(channel);
        }
        return COMMON_CHANNEL_ID;
    }

    public static String createUploadChannel(Context context)
    {
        String UPLOAD_CHANNEL_ID = "UPLOAD_CHANNEL";

        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null)
        {
            return UPLOAD_CHANNEL_ID;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Low importance keeps the ongoing upload notification silent.
            NotificationChannel channel = new NotificationChannel(UPLOAD_CHANNEL_ID,
                    "Order Upload Notification",
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription("Notification if your order and photos uploaded successfully.");
            notificationManager.createNotificationChannel(channel);
        }
        return UPLOAD_CHANNEL_ID;
    }

}
