package com.minoto.analytics.tracking.events.cart;

import com.minoto.analytics.tracking.Analytics;

/**
 * Cart: events of the shopping cart screen (view, item taps, removals, cross-sell and checkout).
 */
public final class AnalyticsTracker {

    /**
     * The cart screen received a cart to show.
     */
    public static void trackCartView() {
        Analytics.logEvent("CartView", System.currentTimeMillis() + "");
    }

    /**
     * A cart item was tapped to preview or edit it.
     */
    public static void trackCartItemClick(String productType, String projectId) {
        Analytics.logEvent("CartItemClick", productType, projectId);
    }

    /**
     * A cart item was removed; fromEdit tells a removal made to re-edit the item.
     */
    public static void trackCartItemRemove(String productType, String name, boolean fromEdit) {
        Analytics.logEvent("CartItemRemove", productType, name, String.valueOf(fromEdit));
    }

    /**
     * A cross-sell offer was chosen for the main project.
     */
    public static void trackCrossSellClick(String mainProjectId, String mainSkuCode, String skuCode) {
        Analytics.logEvent("CartCrossSellClick", mainProjectId, mainSkuCode, skuCode);
    }

    /**
     * Checkout was tapped with this many cart rows and this many items (sum of quantities).
     */
    public static void trackCartCheckout(int rowCount, int itemCount) {
        Analytics.logEvent("CartCheckout", String.valueOf(rowCount), String.valueOf(itemCount));
    }
}
