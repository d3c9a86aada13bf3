/*
 * Maps a cloud message type string to a new handler for that type, runs it with the message
 * bundle, and reports whether the type was recognised. A fresh handler is built on every call, so
 * no state carries between messages.
 */
package com.minoto.appbase.common.model.cloudmessage;

import android.content.Context;
import android.os.Bundle;

import com.minoto.appbase.common.model.cloudmessage.entry.CampaignEntryHandler;
import com.minoto.appbase.common.model.cloudmessage.entry.CancelledOrderHandler;
import com.minoto.appbase.common.model.cloudmessage.entry.CompletedOrderHandler;
import com.minoto.appbase.common.model.cloudmessage.entry.ExceptionOrderHandler;

public class CloudMessageDispatcher {

    public static boolean dispatch(Context context, String type, final Bundle bundle) {

        // Stays null when type matches none of the four literals; matching is exact and
        // case-sensitive, so "Campaign" or a null type both return false.
        CloudMessageHandler handler = null;

        // 取消订单通知
        if ("OrderCancelled".equals(type)) {
            handler = new CancelledOrderHandler(context);
        }

        // 已完成订单通知
        else if ("OrderCompleted".equals(type)) {
            handler = new CompletedOrderHandler(context);
        }

        // 异常订单通知
        else if ("OrderException".equals(type)) {
            handler = new ExceptionOrderHandler(context);
        }

        // 活动链接通知
        else if ("campaign".equals(type)) {
            handler = new CampaignEntryHandler(context);
        }

        if (handler != null) {
            handler.handle(type, bundle);
            return true;
        } else {
            return false;
        }
    }

}
