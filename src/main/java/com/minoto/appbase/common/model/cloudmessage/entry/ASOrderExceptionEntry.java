/*
 * Exception-order payload holding order number and product type; it has no isEmpty, so
 * ExceptionOrderHandler checks the order number itself.
 */
package com.minoto.appbase.common.model.cloudmessage.entry;

import android.os.Bundle;

public class ASOrderExceptionEntry extends BaseEntry {
    private static final long serialVersionUID = 7537348570313310170L;
    /**
     * Simple class name; the handler and the tracker both use this constant, so they stay in step.
     */
    public static final String INTENT_KEY = ASOrderExceptionEntry.class.getSimpleName();

    public String orderNumber;

    public String productType;

    ASOrderExceptionEntry(Bundle bundle) {
        super(bundle);
        orderNumber = bundle.getString("orderNumber");
        productType = bundle.getString("productType");
    }
}
