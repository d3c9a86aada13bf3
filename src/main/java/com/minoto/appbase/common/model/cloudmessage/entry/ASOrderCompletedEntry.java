/*
 * Completed-order payload carrying the order number; CompletedOrderHandler drops the message when
 * isEmpty reports a null or empty number.
 */
package com.minoto.appbase.common.model.cloudmessage.entry;

import android.os.Bundle;
import android.text.TextUtils;

public class ASOrderCompletedEntry extends BaseEntry {
    private static final long serialVersionUID = -2871893567535911307L;
    public String orderNumber;
    /**
     * Fully qualified class name; this one key links the notification extra to the tracker lookup.
     */
    public static final String INTENT_KEY = ASOrderCompletedEntry.class.getName();

    ASOrderCompletedEntry(Bundle bundle) {
        super(bundle);
        orderNumber = bundle.getString("orderNumber");
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(orderNumber);
    }
}
