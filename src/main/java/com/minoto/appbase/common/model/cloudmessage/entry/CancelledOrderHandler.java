/*
 * Reacts to an order-cancelled push by tearing down local work for the order and informing the
 * user. handle parses the entry, stops if there is no order number, tracks receipt, cancels a
 * pending upload when a user id is set and deletes the order's stored project data. It then either
 * posts a notification that opens the cancellation screen or hands the entry to a dialog on the
 * current activity, depending on AppLifecycleHelper.isInForeground.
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
import com.minoto.appbase.common.ui.activity.upload.ASOrderCancelledActivity;
import com.minoto.common.AppContext;
import com.minoto.common.data.UserSession;
import com.minoto.productbase.model.storage.ProjectDeleter;
import com.minoto.productbase.upload.UploadNotifier;
import com.minoto.uilib.model.common.AppLifecycleHelper;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;

public class CancelledOrderHandler implements CloudMessageHandler {

    protected Context context;

    public CancelledOrderHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(String bizType, Bundle bundle) {

        ASOrderCancelledEntry entry = new ASOrderCancelledEntry(bundle);

        if (entry.isEmpty()) {
            return;
        }

        PushTracker.trackOrderCancelledReceived(entry.orderNumber);

        // 取消上传
        if (-1L != UserSession.getUserId()) {
            // Runs only when UserSession reports an id other than -1; the project deletion that
            // follows runs either way.
            UploadNotifier.cancelUpload(context, entry.orderNumber);
        }

        // 删除订单信息
        ProjectDeleter.deleteByOrderNumber(entry.orderNumber);

        // 跳转通知
        if(AppLifecycleHelper.isInForeground()){
            Intent intent =ASOrderCancelledActivity.createIntent(context, entry.orderNumber, entry.message);
            // Attaching the entry under INTENT_KEY lets CloudMessageTracker record the open when
            // the notification is tapped.
            intent.putExtra(ASOrderCancelledEntry.INTENT_KEY, entry);
            // The id is the hash of bizType plus order number, so a second push for one order
            // replaces the first notification.
            Notifications.showNotification(context, (entry.bizType + entry.orderNumber).hashCode(), entry.title, entry.message, intent);

        }else{
            // 在当前页面弹出对话框
            Analytics.logEvent("AppActiveReceiver", entry.orderNumber);
            runDialogOnUiThread(entry);
        }
    }

    private void runDialogOnUiThread(final ASOrderCancelledEntry entry) {
        // runOnUiThread moves the dialog work to the main thread whatever thread handle ran on.
        AppContext.getActivity().runOnUiThread(() -> showDialog(entry));
    }

    private static void showDialog(final ASOrderCancelledEntry entry) {
        new AlertDialogBuilder(AppContext.getActivity())
                .setTitle(entry.title)
                .setMessage(entry.message)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .setCanceledOnTouchOutside(false)
                .create();
    }
}
