/*
 * Wraps an inner background asset entry and converts its four paddings and four expanded values to
 * device pixels. toPixels divides the raw value by 2 and multiplies by the current activity's
 * display density, so a raw 30 at a density of 3.0 gives 45 px. AppContext.getActivity() must
 * return an activity whenever a getter is called.
 */
package com.minoto.productbase.book.model;

import com.minoto.common.AppContext;
import com.minoto.productbase.book.model.spec.variable.entries.InnerBackgroundAssetEntry;

public class InnerBackgroundPadding {

    private InnerBackgroundAssetEntry entry;

    public InnerBackgroundPadding(InnerBackgroundAssetEntry entry) {
        this.entry = entry;
    }

    // paddings convert to px from raw value according to 2x asset
    public double getPaddingRightPx() {
        return toPixels(this.entry.getPaddingRight());
    }

    public double getPaddingBottomPx() {
        return toPixels(this.entry.getPaddingBottom());
    }

    public double getPaddingLeftPx() {
        return toPixels(this.entry.getPaddingLeft());
    }

    public double getPaddingTopPx() {
        return toPixels(this.entry.getPaddingTop());
    }

    // 2x asset
    private double toPixels(double value) {
        return value / 2.0f * AppContext.getActivity().getResources().getDisplayMetrics().density;
    }

    /**
     * The expanded values come from the entry's public exp fields rather than getters, but they go
     * through the same divide-by-2 conversion.
     */
    public double getExpandedTopPx() {
        return toPixels(this.entry.expTop);
    }

    public double getExpandedRightPx() {
        return toPixels(this.entry.expRight);
    }

    public double getExpandedLeftPx() {
        return toPixels(this.entry.expLeft);
    }

    public double getExpandedBottomPx() {
        return toPixels(this.entry.expBottom);
    }
}
