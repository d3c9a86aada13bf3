/*
 * Gives AssetRenderer the geometry for a foreground asset drawn over a floating-frame board.
 * Parent sizes and offsets derive from the page base size, the page's borderInFrame insets and the
 * context scale, and getView returns the board it was built with.
 */
package com.minoto.wallart.widget.floatframe;

import android.view.View;

import com.minoto.common.spec.variable.ForegroundAssetEntry;
import com.minoto.productbase.ui.AssetRenderer;
import com.minoto.wallart.widget.ForegroundAssetProvider;
import com.minoto.wallart.widget.WidgetContext;

class ForegroundSizer implements AssetRenderer.RenderHost {

    private WidgetContext productContext;

    private View view;

    ForegroundSizer(WidgetContext productContext, View view) {
        this.productContext = productContext;
        this.view = view;
    }

    @Override
    public double getParentWidth() {

        ForegroundAssetEntry entry = this.getAsset();
        // The inner width between the left and right borders, scaled, divided by the asset's x
        // span. For example, base width 400, borders of 20 each and scale 1 give 360, and an x
        // span of 2 gives 180.
        return (this.productContext.getHolder().baseSize(this.productContext.getSpec(), this.productContext.getPage()).getWidth() - this.productContext.getPage().borderInFrame.left - this.productContext.getPage().borderInFrame.right) * this.productContext.getScale() / ((entry.x2 - entry.x1));
    }

    @Override
    public double getParentHeight() {

        ForegroundAssetEntry entry = this.getAsset();
        return (this.productContext.getHolder().baseSize(this.productContext.getSpec(), this.productContext.getPage()).getHeight() - this.productContext.getPage().borderInFrame.top - this.productContext.getPage().borderInFrame.bottom) * this.productContext.getScale() / ((entry.y2 - entry.y1));
    }

    @Override
    public double getOffsetX() {
        // The foreground is offset by the scaled left border; a border of 20 at scale 1.5 gives
        // 30.
        return this.productContext.getPage().borderInFrame.left * this.productContext.getScale();
    }

    @Override
    public double getOffsetY() {
        return this.productContext.getPage().borderInFrame.top * this.productContext.getScale();
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override

    public ForegroundAssetEntry getAsset() {
        // Each call builds a fresh provider, so the two size getters each fetch the foreground
        // asset separately.
        return new ForegroundAssetProvider(this.productContext).getForegroundAsset();
    }
}
