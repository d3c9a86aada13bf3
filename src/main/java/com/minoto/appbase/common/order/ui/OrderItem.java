/*
 * Wraps one NativeOrder to build the text for an order row: the formatted order number and a
 * status label. The label comes from the order's own status checks, plus a local check for photo
 * elements that marks received orders as uploading.
 */
package com.minoto.appbase.common.order.ui;

import android.content.Context;

import com.minoto.appbase.R;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.NativeOrder;

import java.io.Serializable;

public class OrderItem implements Serializable {

    private static final long serialVersionUID = 5592610954831236635L;

    private final Context context;
    private final NativeOrder nativeOrder;

    public OrderItem(Context context, NativeOrder nativeOrder) {
        this.context = context;
        this.nativeOrder = nativeOrder;
    }

    public String getOrderNumberText() {
        return StringResources.getFormattedString(R.string.my_orders_order_number, nativeOrder.orderNumber);
    }

    /**
     * Checks run in a fixed order and the first match wins: unpaid comes before all the rest, and
     * a received order with local photo elements reads as uploading, not received. If no check
     * matches, the server's statusName is shown as it is.
     */
    public String getStatusText() {
        if (nativeOrder.isUnpaid()) {
            return StringResources.getString(R.string.order_status_unpaid);
        } else if (isUploading()) {
            return StringResources.getString(R.string.order_status_uploading);
        } else if (nativeOrder.isReceived()) {
            return StringResources.getString(R.string.order_status_received);
        } else if (nativeOrder.isInProduction()) {
            return StringResources.getString(R.string.order_status_in_production);
        } else if (nativeOrder.isShipped()) {
            return StringResources.getString(R.string.order_status_shipped);
        } else if (nativeOrder.isCancelled()) {
            return StringResources.getString(R.string.order_status_cancelled);
        } else if (nativeOrder.isCompleted()) {
            return StringResources.getString(R.string.order_status_completed);
        }
        return nativeOrder.status.statusName;
    }


    /**
     * Only received orders can count as uploading; for those, the answer is whether
     * ImageRepository has photo elements for this order number.
     */
    public boolean isUploading() {
        if (!nativeOrder.isReceived()) {
            return false;
        }
        return ImageRepository.hasPhotoElementsForOrder(nativeOrder.orderNumber);
    }
}
