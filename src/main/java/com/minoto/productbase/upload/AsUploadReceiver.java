/*
 * Broadcast receiver tied to one order id that forwards matching upload broadcasts to an
 * UploadingListener. The caller registers it on its context with register(), sets a listener, and
 * later calls unregister(). Broadcasts for other order ids, and any that arrive while no listener
 * is set, are ignored.
 */
package com.minoto.productbase.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.minoto.common.logging.ErrorLogger;

public class AsUploadReceiver extends BroadcastReceiver
{
    private Context context;
    private String orderId;
    private UploadingListener listener;

    public AsUploadReceiver(Context context, String orderId)
    {
        super();
        this.context = context;
        this.orderId = orderId;
    }

    public void register()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minoto.photobooks.base.common.upload.intent.action");
        // Registers on the context given to the constructor. unregister must be called on that
        // same context, and Android throws if the receiver was never registered.
        context.registerReceiver(this, filter);
    }

    public void unregister()
    {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null
                && TextUtils.equals(intent.getAction(), "com.minoto.photobooks.base.common.upload.intent.action")
                && listener != null)
        {
            String intentOrderId = intent.getStringExtra("upload_order_id");
            ErrorLogger.log("Upload", "AsUploadReceiver onReceive for order " + intentOrderId);
            // TextUtils.equals treats two nulls as equal, so a null orderId matches an intent that
            // lacks the extra.
            if (TextUtils.equals(orderId, intentOrderId))
            {
                listener.onUploading();
            }
        }
    }

    public interface UploadingListener
    {
        void onUploading();
    }

    public void setOnUploadingListener(UploadingListener listener)
    {
        this.listener = listener;
    }
}
