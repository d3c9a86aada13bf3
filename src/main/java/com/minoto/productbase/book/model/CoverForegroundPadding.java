/*
 * Wraps a cover foreground asset entry and converts its four render paddings to device pixels.
 * toPixels divides the raw value by 3 and multiplies by the current activity's display density, so
 * a raw 30 on a density of 2.0 gives 20 px. AppContext.getActivity() must return an activity
 * whenever a getter is called.
 */
package com.minoto.productbase.book.model;

import com.minoto.common.AppContext;
import com.minoto.productbase.book.model.spec.variable.entries.CoverForegroundAssetEntry;

public class CoverForegroundPadding {

    private CoverForegroundAssetEntry entry;

    public CoverForegroundPadding(CoverForegroundAssetEntry entry) {
        this.entry = entry;
    }

    // paddings convert to px from raw value according to 3x asset
    public double getRenderPaddingRightPx() {
        return toPixels(this.entry.getRenderPaddingRight());
    }

    public double getRenderPaddingBottomPx() {
        return toPixels(this.entry.getRenderPaddingBottom());
    }

    public double getRenderPaddingLeftPx() {
        return toPixels(this.entry.getRenderPaddingLeft());
    }

    public double getRenderPaddingTopPx() {
        return toPixels(this.entry.getRenderPaddingTop());
    }

    // 3x asset
    private double toPixels(double value) {
        // Density is read on every call, so the result follows the activity that is current at
        // that moment.
        return value / 3.0f * AppContext.getActivity().getResources().getDisplayMetrics().density;
    }
}
