/*
 * Resumes an interrupted upload when the server reports an order exception. handleException tracks
 * receipt, then needs an order number and at least one local project record for the current user
 * before subscribing to the status of the first record. Each status that is neither cancelled nor
 * completed starts the upload service and alerts the user, by notification or by dialog depending
 * on AppLifecycleHelper.isInForeground. The work after subscription therefore runs whenever
 * OrderStatusLoader emits, not inside handle.
 */
package com.minoto.appbase.common.model.cloudmessage.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.analytics.tracking.events.push.PushTracker;
import com.minoto.appbase.R;
import com.minoto.appbase.common.model.cloudmessage.CloudMessageHandler;
import com.minoto.appbase.common.model.cloudmessage.Notifications;
import com.minoto.appbase.common.ui.activity.upload.ASImageUploadActivity;
import com.minoto.common.AppContext;
import com.minoto.common.data.UserSession;
import com.minoto.common.project.ImageRepository;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.upload.UploadServiceController;
import com.minoto.uilib.model.common.AppLifecycleHelper;
import com.minoto.uilib.model.common.OrderStatusLoader;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;

import java.util.List;

public class ExceptionOrderHandler implements CloudMessageHandler {

    protected Context context;

    public ExceptionOrderHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(String bizType, Bundle bundle) {
        handleException(new ASOrderExceptionEntry(bundle));
    }

    /**
     * Looks up the project record ids of the order for the current user, watches the status of the
     * first one, and acts only while the order is neither cancelled nor completed.
     */
    private void handleException(final ASOrderExceptionEntry entry) {

        if (entry == null) {
            return;
        }

        // Receipt is tracked before the order-number check, so even a message with an empty number
        // is counted.
        PushTracker.trackOrderExceptionReceived(entry.orderNumber);

        if (TextUtils.isEmpty(entry.orderNumber)) {
            return;
        }

        List<Long> recordIds = ImageRepository.listIdsByOrderId(UserSession.getUserId(), entry.orderNumber);
        // No project records for this user and order means there is nothing to resume.
        if (null == recordIds || recordIds.isEmpty()) {
            return;
        }
        // Only the first id is watched; any further ids for the same order are not consulted.
        OrderStatusLoader.subscribeStatus(recordIds.get(0), new LoggingObserver() {
            @Override
            public void onNext(Object orderStatus) {
                // Emissions arrive as Object and are cast to OrderStatus; anything else would
                // throw ClassCastException.
                onUploadStatus((OrderStatusLoader.OrderStatus) orderStatus);
            }

            public void onUploadStatus(OrderStatusLoader.OrderStatus orderStatus) {
                // Passes the status to LoggingObserver's own onNext before deciding.
                super.onNext(orderStatus);
                // Cancelled or completed orders need no resume, so the service is left alone and
                // no alert is raised.
                if (orderStatus.cancelled) {
                    return;
                }
                if (orderStatus.completed) {
                    return;
                }

                // Every qualifying emission restarts the service and alerts again; the
                // notification id stays the same, so repeats replace rather than stack.
                Analytics.logEvent("AutoStartUploadService", entry.orderNumber);
                UploadServiceController.startUploadService(context);

                // 跳转上传页面
                if(AppLifecycleHelper.isInForeground()){

                    Intent intent = ASImageUploadActivity.createIntent(context,entry.orderNumber);
                    // Stored under the simple-name key that CloudMessageTracker reads to record
                    // the open.
                    intent.putExtra(ASOrderExceptionEntry.INTENT_KEY, entry);
                    Notifications.showNotification(context, (entry.bizType + entry.orderNumber).hashCode(), entry.title, entry.message, intent);
                }else{
                    // 在当前页面弹出对话框
                    Analytics.logEvent("AppActiveReceiver", entry.orderNumber);
                    runDialogOnUiThread(entry);
                }
            }
        });
    }

    private void runDialogOnUiThread(final ASOrderExceptionEntry entry) {
        AppContext.getActivity().runOnUiThread(() -> showDialog(entry));
    }

    private static void showDialog(final ASOrderExceptionEntry entry) {
        new AlertDialogBuilder(AppContext.getActivity())
                .setTitle(entry.title)
                .setMessage(entry.message)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .setCanceledOnTouchOutside(false)
                .create();
    }

}
