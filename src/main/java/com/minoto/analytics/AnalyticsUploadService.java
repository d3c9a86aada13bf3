/*
 * Uploads stored analytics events in batches when an alarm fires, then arms the next alarm.
 * onHandleIntent runs the loop in uploadPendingEvents on a separate thread and waits for it. The
 * static isUploading flag turns away overlapping intents until onDestroy clears it. When the
 * config is disabled, it returns without scheduling another alarm.
 */
package com.minoto.analytics;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AnalyticsUploadService extends IntentService {
    private static boolean isUploading = false;

    public AnalyticsUploadService() {
        super("AnalyticsUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (isUploading) {
            return;
        }
        isUploading = true;

        if (!AnalyticsUploadConfig.getInstance().isEnabled()) {
            return;
        }

        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadPendingEvents();
                } catch (Throwable e) {

                }
            }
        });
        uploadThread.start();
        try {
            // Joining keeps intent handling open until the upload ends. Any Throwable from the
            // upload is swallowed, and the next alarm is armed whether the upload worked or not.
            uploadThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        scheduleNextUpload(AnalyticsUploadService.this);
    }

    @Override
    public void onDestroy() {
        isUploading = false;
    }

    private void uploadPendingEvents() {
        boolean uploadSuccess;

        AnalyticsUploader uploader = new AnalyticsUploader();
        AnalyticsDao.QueryResult result;
        // Loops while batches come back full: with a batch size of 128 and 300 rows, it sends 128,
        // then 128, then 44, and stops.
        do {
            result = AnalyticsDao.getInstance().query(AnalyticsUploadConfig.getInstance().batchSize());
            if (result.entityList == null || result.entityList.isEmpty()) {
                break;
            }
            uploadSuccess = uploader.upload(result.entityList);
            // On failure the rows stay stored for the next alarm.
            if (!uploadSuccess) {
                break;
            } else {
                AnalyticsDao.getInstance().delete(result);
            }

        } while (result.entityList.size() >= AnalyticsUploadConfig.getInstance().batchSize());
    }

    public static void scheduleNextUpload(Context context) {
        long interval = AnalyticsUploadConfig.getInstance().getInterval();
        scheduleAlarm(context, interval);
    }

    public static void scheduleImmediateUpload(Context context) {
        scheduleAlarm(context, 0L);
    }

    private static void scheduleAlarm(Context context, long delay) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(context, AnalyticsUploadService.class);
        // The fixed request code and identical intent yield the same PendingIntent each time, so
        // set replaces any earlier alarm instead of adding one.
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, serviceIntent, 0);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, alarmIntent);
    }
}
