/*
 * Shows one upload notification per order key, counting how many of the key's stored upload
 * records are done. Instances are cached in a static map under LOCK: getInstance creates them, and
 * showCompleted or stopTracking removes them, so the next call for that key starts fresh.
 * updateNotification chooses between hiding the notification, a first ongoing progress
 * notification built from a custom layout, an in-place progress update, and a completion
 * notification that replaces the progress one under the same id.
 */
package com.minoto.productbase.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.minoto.common.data.DataRegistry;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.dao.api.StatusDao;
import com.minoto.common.data.dao.impl.database.sqlite.SqliteVersionCheck;
import com.minoto.common.data.model.MediaManager;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.project.KindChecks;
import com.minoto.common.utils.SafeParser;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 对一个相册或者一组作品的上传进度进行通知。
 * 该通知显示当前已经上传了多少图片以及图片的总数。
 * </p>
 */
public class UploadNotifier {

    /**
     * Guards only the instances map. A notifier's own fields are not locked.
     */
    private static final Object LOCK = new Object();

    private static Map<String, UploadNotifier> instances = new HashMap<String, UploadNotifier>();

    private NotificationManager notificationManager;
    private NotificationCompat.Builder progressBuilder;
    private NotificationCompat.Builder resultBuilder;
    private Context context;
    private String uploadKey;
    /**
     * Both cancel and notify use this id, so the progress and completion notifications for a key
     * replace each other.
     */
    private Integer notificationId;
    private RemoteViews remoteViews;
    private int requestCode;

    /**
     * Stays false until showProgress first runs. After that, updateNotification only refreshes the
     * existing views. stopTracking sets it back to false.
     */
    private boolean uploading = false;

    private UploadNotifier(Context context, String uploadKey) {
        this.context = context;
        this.uploadKey = uploadKey;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = NotificationChannels.createUploadChannel(context);
        this.progressBuilder = new NotificationCompat.Builder(context, channelId);
        this.resultBuilder = new NotificationCompat.Builder(context, channelId);
        // A key that is not an integer falls back to the key's hash code as request code, so such
        // keys get their own PendingIntent slot. An empty or null key uses 0.
        requestCode = SafeParser.parseIntOrDefault(uploadKey, TextUtils.isEmpty(uploadKey) ? 0 : uploadKey.hashCode());
        computeNotificationId();
    }

    /**
     * Lookup and creation are atomic under LOCK, so concurrent tasks of one order share a single
     * notifier. The context passed on the first call is the one kept.
     */
    public static UploadNotifier getInstance(Context context, String uploadKey) {
        synchronized (LOCK) {
            UploadNotifier notifier = instances.get(uploadKey);
            if (notifier == null) {
                notifier = new UploadNotifier(context, uploadKey);
                instances.put(uploadKey, notifier);
            }
            return notifier;
        }
    }

    /**
     * 取消相册的上传通知，并停止跟踪该相册。
     *
     * @param context   上下文。
     * @param uploadKey 相册的上传标识码。
     */
    public static void cancelUpload(Context context, String uploadKey) {
        // Because this goes through getInstance, cancelling a key that is not tracked creates a
        // notifier just to remove it again.
        UploadNotifier notifier = UploadNotifier.getInstance(context, uploadKey);
        notifier.stopTracking();
    }

    /**
     * Three checks run in this order, and each one cancels the notification and returns: the key
     * has no projects, a project's status passes isZero or isFour, or the key has no upload
     * records.
     */
    public void updateNotification() {
        List<Long> projectIds = ImageRepository.listIdsByOrderId(UserSession.getCurrentUserId(), uploadKey);
        if (projectIds.isEmpty()) {
            notificationManager.cancel(notificationId);
            return;
        }
        StatusDao dao = DataRegistry.getStatusDao();
        for (Long projectId : projectIds) {
            int status = dao.getStatus(projectId);
            // A single project passing either check is enough to hide the notification for the
            // whole key.
            if (KindChecks.isZero(status) || KindChecks.isFour(status)) {
                notificationManager.cancel(notificationId);
                return;
            }
        }
        MediaManager model = new MediaManager();
        // Each entry is one record's status for this key. Only entries passing isUploaded count as
        // done.
        List<Integer> records = model.listTypes(uploadKey);

        if (records == null || records.isEmpty()) {
            notificationManager.cancel(notificationId);
            return;
        }

        int total = records.size();
        int completedCount = 0;
        for (Integer status : records) {
            if (SqliteVersionCheck.isUploaded(status)) {
                completedCount += 1;
            }
        }

        // A record is counted as done only when it passes isUploaded. For example, 10 records with
        // 10 done show the result, while 3 done out of 10 show "3/10".
        if (total == completedCount) {
            showCompleted();
        } else if (!uploading) {
            showProgress(total, completedCount);
        } else {
            updateProgress(total, completedCount);
        }
    }

    /**
     * The first progress display is marked ongoing so it stays while uploads run. Its title names
     * the key when there is one.
     */
    private void showProgress(int total, int completeCount) {
        uploading = true;
        String title;
        if (TextUtils.isEmpty(uploadKey)) {
            title = StringResources.getString(R.string.upload_photos);
        } else {
            title = StringResources.getFormattedString(R.string.uploading_notify_title, uploadKey);
        }
        progressBuilder
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(title)
                .setOngoing(true)
                .setTicker(title);
        applyContentIntent(progressBuilder);
        initRemoteViews(progressBuilder, total, completeCount);
        showNotification(total);
    }

    /**
     * Changes the progress values in the existing RemoteViews and posts the same builder again
     * under the same id.
     */
    private void updateProgress(int total, int completeCount) {
        updateRemoteProgress(total, completeCount);
        applyContentIntent(progressBuilder);
        showNotification(total);
    }

    /**
     * Completion uses the separate resultBuilder, with auto-cancel and the default sound,
     * vibration and lights. The progress notification is cancelled first, and the result is posted
     * under the same id.
     */
    private void showCompleted() {
        String title = StringResources.getString(R.string.congratulations);
        resultBuilder
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setTicker(title);
        applyContentIntent(resultBuilder);
        if (TextUtils.isEmpty(uploadKey)) {
            showResult(resultBuilder, StringResources.getString(R.string.upload_photos_completed));
        } else {
            showResult(resultBuilder, StringResources.getFormattedString(R.string.notification_upload_completed_message, uploadKey));
        }
        notificationManager.cancel(notificationId);
        notificationManager.notify(notificationId, resultBuilder.build());
        // After removal, a later upload for the same key gets a new notifier with uploading false,
        // so it starts with a fresh progress notification.
        synchronized (LOCK) {
            instances.remove(uploadKey);
        }
    }

    /**
     * A total of zero cancels the notification instead of posting it.
     */
    private void showNotification(int total) {
        if (total > 0) {
            notificationManager.notify(notificationId, progressBuilder.build());
        } else {
            notificationManager.cancel(notificationId);
        }
    }


    /**
     * Resets the progress state, hides the notification and drops the instance from the map.
     */
    private void stopTracking() {
        uploading = false;
        notificationManager.cancel(notificationId);
        synchronized (LOCK) {
            instances.remove(uploadKey);
        }
    }

    private void applyContentIntent(NotificationCompat.Builder builder) {
        // The intent comes from the cart navigator for this key, so tapping the notification opens
        // that key's upload screen.
        Intent intent = ProductBase.getInstance().getCartNavigator().createUploadIntent(context, uploadKey);
        // requestCode keeps each key's tap intent distinct. FLAG_UPDATE_CURRENT refreshes
        // extras on the existing PendingIntent rather than creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
    }

    /**
     * The custom view is built once per progress display. updateRemoteProgress later changes this
     * same RemoteViews object.
     */
    private void initRemoteViews(NotificationCompat.Builder builder, final int total, final int completeCount) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_upload_notify);
        remoteViews.setImageViewResource(R.id.iv_notify_logo, R.drawable.icon_notification);

        updateRemoteProgress(total, completeCount);

        builder.setContent(remoteViews);
    }

    private void updateRemoteProgress(int total, int completeCount) {
        // Before any view has been built, remoteViews is null and nothing changes.
        if (remoteViews != null) {
            remoteViews.setProgressBar(R.id.uploading_progress_bar, total, completeCount, false);
            String title = StringResources.getFormattedString(R.string.uploading_notify_title, uploadKey);
            if (TextUtils.isEmpty(uploadKey)) {
                title = StringResources.getString(R.string.upload_photos) + ": ";
            }
            // This renders as, for example, "<title>   3/10". The title text is prepended as is,
            // outside the format pattern.
            remoteViews.setTextViewText(R.id.tv_current_state,
                    title + String.format(
                            "   %d/%d", completeCount, total));
        }
    }

    /**
     * Replaces remoteViews with the result layout, which has only a text line and the logo.
     */
    private void showResult(NotificationCompat.Builder builder, String text) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_upload_notify_result);
        remoteViews.setTextViewText(R.id.tv_upload_result_title, text);
        remoteViews.setImageViewResource(R.id.iv_notify_logo, R.drawable.icon_notification);
        builder.setContent(remoteViews);
    }

    private void computeNotificationId() {
        notificationId = SafeParser.parseIntOrDefault(uploadKey, 0);
        // If parsing yields 0, the key's string hash is used instead. For example, "ab" gives
        // 97 * 31 + 98 = 3105, and "0" gives 48.
        if (notificationId == 0 && !TextUtils.isEmpty(uploadKey)) {
            notificationId = uploadKey.hashCode();
        }
    }
}
