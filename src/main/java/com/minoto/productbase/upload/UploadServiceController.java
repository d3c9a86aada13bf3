/*
 * Static helpers that start and stop the upload service and check connectivity for upload tasks.
 * Starting uses startService before Android O and startForegroundService from O on. Stopping first
 * clears the app's notifications.
 */
package com.minoto.productbase.upload;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.minoto.network.ASNetworkStateReceiver;

/**
 * <p>
 * 图片上传服务控制。
 * 该类主要负责启动/停止上传服务，以及检查网络是否可用。
 * </p>
 */
public final class UploadServiceController {

    /**
     * 开始上传。启动上传服务。
     *
     * @param context 上下文。
     */
    public static void startUploadService(Context context) {
        final Intent intent = new Intent(context, AsUploadService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent);
        } else {
            // new Handler() binds to the calling thread's Looper, so on O and later this must be
            // called from a thread that has one. The service start then runs on a later pass of
            // that loop.
            new Handler().post(() -> startForegroundUploadService(context, intent));
        }
    }

    private static void startForegroundUploadService(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * 停止上传。停止上传服务。
     *
     * @param context 上下文。
     */
    public static void stopUploadService(Context context) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr != null) {
            // cancelAll removes every notification this app has posted, not only upload progress.
            mgr.cancelAll();
        }
        Intent intent = new Intent(context, AsUploadService.class);
        context.stopService(intent);
    }

    /**
     * Only the WIFI and MOBILE states count as available. Any other state returns false.
     */
    static boolean isNetworkAvailable(Context context) {
        ASNetworkStateReceiver stateReceiver = new ASNetworkStateReceiver(context);
        ASNetworkStateReceiver.ASNetworkState state = stateReceiver.currentNetworkState();
        if (ASNetworkStateReceiver.ASNetworkState.WIFI == state) {//WIFI
            return true;
        } else if (ASNetworkStateReceiver.ASNetworkState.MOBILE
                == state) {//移动网络
            return true;
        } else {//断网情况
            return false;
        }
    }

}
