/*
 * Reacts to an order-completed push: it parses the entry, ignores it without an order number and
 * tracks receipt. It then either posts a notification that opens the success screen or builds an
 * alert dialog on the current activity, chosen by AppLifecycleHelper.isInForeground. Unlike the
 * cancelled path it leaves uploads and stored projects untouched.
 */
package com.minoto.appbase.common.model.cloudmessage.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.analytics.tracking.events.push.PushTracker;
import com.minoto.appbase.R;
import com.minoto.appbase.common.model.cloudmessage.CloudMessageHandler;
import com.minoto.appbase.common.model.cloudmessage.Notifications;
import com.minoto.appbase.common.ui.activity.upload.ASOrderSucceedActivity;
import com.minoto.common.AppContext;
import com.minoto.uilib.model.common.AppLifecycleHelper;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;

public class CompletedOrderHandler implements CloudMessageHandler{

    protected Context context;

    public CompletedOrderHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(String bizType, Bundle bundle) {
        ASOrderCompletedEntry entry = new ASOrderCompletedEntry(bundle);

        if(entry.isEmpty()){
            return;
        }

        PushTracker.trackOrderCompletedReceived(entry.orderNumber);
        if(AppLifecycleHelper.isInForeground()){
            Intent intent = ASOrderSucceedActivity.createIntent(context, entry.orderNumber);
            // The entry under INTENT_KEY is what CloudMessageTracker later reads to count the
            // notification as opened.
            intent.putExtra(ASOrderCompletedEntry.INTENT_KEY, entry);
            // The id hashes bizType plus order number, so repeat pushes for one order replace each
            // other instead of stacking.
            Notifications.showNotification(context, (entry.bizType + entry.orderNumber).hashCode(), entry.title, entry.message, intent);
        }else{
            // 在当前页面弹出对话框
            Analytics.logEvent("AppActiveReceiver", entry.orderNumber);
            runDialogOnUiThread(entry);
        }
    }

    private void runDialogOnUiThread(final ASOrderCompletedEntry entry){
        // Moves dialog construction onto the main thread via the current activity.
        AppContext.getActivity().runOnUiThread(() -> showDialog(entry));
    }

    private static void showDialog(final ASOrderCompletedEntry entry) {
        new AlertDialogBuilder(AppContext.getActivity())
                .setTitle(entry.title)
                .setMessage(entry.message)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .setCanceledOnTouchOutside(false)
                .create();
    }

}
