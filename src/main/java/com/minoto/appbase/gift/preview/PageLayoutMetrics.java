/*
 * Converts a gift page's model dimensions into the pixel measures AssetRenderer uses to place a
 * foreground asset. Every value reads the page, scale and asset from the GiftPageModel at call
 * time rather than caching them. getView returns null here; callers that need a view subclass it
 * and override getView.
 */
package com.minoto.appbase.gift.preview;

import android.view.View;

import com.minoto.common.spec.variable.ForegroundAssetEntry;
import com.minoto.productbase.ui.AssetRenderer.RenderHost;

public class PageLayoutMetrics implements RenderHost {

    private GiftPageModel pageContext;

    public PageLayoutMetrics(GiftPageModel pageContext) {
        this.pageContext = pageContext;
    }

    @Override
    public double getParentWidth() {
        // Visible page width (width minus frame border and bleed on both sides) in pixels, divided
        // by the asset's horizontal span x2 - x1. E.g. width 1000, borders 0, bleeds 20, scale 0.5
        // give 480 px; with x1 0.1 and x2 0.9 the result is 600.
        ForegroundAssetEntry asset = getAsset();
        return (pageContext.getPage().width - pageContext.getPage().borderInFrame.left - pageContext.getPage().borderInFrame.right- pageContext.getPage().bleed.left - pageContext.getPage().bleed.right) * pageContext.getScale() / (asset.x2 - asset.x1);
    }

    @Override
    public double getParentHeight() {
        ForegroundAssetEntry asset = getAsset();
        return (pageContext.getPage().height - pageContext.getPage().borderInFrame.top - pageContext.getPage().borderInFrame.bottom - pageContext.getPage().bleed.top - pageContext.getPage().bleed.bottom) * pageContext.getScale() / (asset.y2 - asset.y1);
    }

    @Override
    public double getOffsetX() {
        // Pixel offset of the visible area from the page's left edge, e.g. (border 0 + bleed 20) *
        // 0.5 = 10; getOffsetY does the same with the top sides.
        return (pageContext.getPage().borderInFrame.left + pageContext.getPage().bleed.left) * pageContext.getScale();
    }

    @Override
    public double getOffsetY() {
        return (pageContext.getPage().borderInFrame.top + pageContext.getPage().bleed.top) * pageContext.getScale();
    }

    @Override
    public ForegroundAssetEntry getAsset() {
        // Fetched anew on every call; getParentWidth and getParentHeight each call it once.
        return pageContext.getHolder().renderAssetEntry(pageContext.getSpec(), pageContext.getPage());
    }

    @Override
    public View getView() {
        return null;
    }
}
