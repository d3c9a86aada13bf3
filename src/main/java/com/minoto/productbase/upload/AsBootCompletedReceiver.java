/*
 * Logs the action of whatever broadcast arrives, then asks UploadServiceController to start the
 * upload service. It does not check which action it received.
 */
package com.minoto.productbase.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minoto.common.logging.ErrorLogger;

public class AsBootCompletedReceiver extends BroadcastReceiver
{
    private static final String TAG = AsBootCompletedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ErrorLogger.log(TAG, "onReceive:" + intent.getAction());

        UploadServiceController.startUploadService(context);
    }
}
