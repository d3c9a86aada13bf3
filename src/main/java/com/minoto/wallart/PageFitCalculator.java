package com.minoto.wallart;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.variable.ForegroundAssetEntry;
import com.minoto.common.utils.DensityUtils;
import com.minoto.uilib.model.common.Size;
import com.minoto.wallart.model.ArtsProjectHolder;
import com.minoto.wallart.model.Page;

public class PageFitCalculator {

    /**
     * Returns pixels per base-size unit for drawing the page inside a width × height area in px.
     */
    public static double fitScale(ArtsProjectHolder holder, AsSpec spec, Page page, double width,
                                  double height) {
        Size baseSize = holder.baseSize(spec, page);
        // Frame canvas keeps 72dp across and 48dp down free and takes the smaller ratio so the
        // page fits both ways. At density 3, 1080 wide gives (1080 − 216) / 432 = 2.0.
        if (ProductType.WALL_ART_FRAME_CANVAS == holder.productType) {
            double width1 = width - DensityUtils.dpToPx(AppContext.getApplication(), 72.0f);
            double height2 = height - DensityUtils.dpToPx(AppContext.getApplication(), 48.0f);
            double width2 = width1 / baseSize.getWidth();
            double height1 = height2 / baseSize.getHeight();
            return Math.min(width2, height1);
        }

        ForegroundAssetEntry entry = holder.renderAssetEntry(spec, page);
        double width3, height3;
        // When entry.x3 is below 40, 36dp is also taken off the width.
        if (entry.x3 < 40) {
            width3 = (width - DensityUtils.dpToPx(AppContext.getApplication(), 36.0f)) / entry.width;
        } else {
            width3 = width / entry.width;
        }
        height3 = height / entry.height;

        double scaleWidth = width3;
        double scaleHeight = height3;
        // The asset is first fitted into the area. Its x1..x2 by y1..y2 window is then mapped to
        // that scale.
        double scale = Math.min(scaleWidth, scaleHeight);
        double entryAreaWidth = (entry.x2 - entry.x1) * scale;
        double entryAreaHeight = (entry.y2 - entry.y1) * scale;
        // Content size is the base size minus bleed and border on both sides.
        double scaleWidth2 = entryAreaWidth / (baseSize.getWidth() - page.bleed.left - page.bleed.right - page.borderInFrame.left - page.borderInFrame.right);
        double scaleHeight2 = entryAreaHeight / (baseSize.getHeight() - page.bleed.top - page.bleed.bottom - page.borderInFrame.top - page.borderInFrame.bottom);
        // The larger ratio makes the page cover the window in both directions. For a 600×400
        // window on 300×250 content, 2.0 wins over 1.6.
        return Math.max(scaleWidth2, scaleHeight2);
    }
}
