/*
 * Computes how far a wall-art page must be scaled to show in a given view area. It either fits the
 * page's base size into the area or fits the page into the opening of its foreground asset.
 */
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

    public static double fitScale(ArtsProjectHolder holder, AsSpec spec, Page page, double width,
                                  double height) {
        Size baseSize = holder.baseSize(spec, page);
        // Framed canvas fits the base size into the area less 72dp of width and 48dp of height.
        // For example, with those as 144px and 96px, a 1000x800 area and a 428x352 base give
        // min(856/428, 704/352) = 2.
        if (ProductType.WALL_ART_FRAME_CANVAS == holder.productType) {
            double availableWidth = width - DensityUtils.dpToPx(AppContext.getApplication(), 72.0f);
            double availableHeight = height - DensityUtils.dpToPx(AppContext.getApplication(), 48.0f);
            double scaleWidth = availableWidth / baseSize.getWidth();
            double scaleHeight = availableHeight / baseSize.getHeight();
            return Math.min(scaleWidth, scaleHeight);
        }

        ForegroundAssetEntry entry = holder.renderAssetEntry(spec, page);
        double scaleWidth, scaleHeight;
        // Entries with x3 below 40 reserve 36dp of width, and the whole entry is then fitted into
        // the area.
        if (entry.x3 < 40) {
            scaleWidth = (width - DensityUtils.dpToPx(AppContext.getApplication(), 36.0f)) / entry.width;
        } else {
            scaleWidth = width / entry.width;
        }
        scaleHeight = height / entry.height;

        double scale = Math.min(scaleWidth, scaleHeight);
        double entryAreaWidth = (entry.x2 - entry.x1) * scale;
        double entryAreaHeight = (entry.y2 - entry.y1) * scale;
        double scaleWidth2 = entryAreaWidth / (baseSize.getWidth() - page.bleed.left - page.bleed.right - page.borderInFrame.left - page.borderInFrame.right);
        double scaleHeight2 = entryAreaHeight / (baseSize.getHeight() - page.bleed.top - page.bleed.bottom - page.borderInFrame.top - page.borderInFrame.bottom);
        // The scaled opening (x1..x2, y1..y2) is divided by the base size less bleed and frame
        // border. The larger ratio is returned, so the page covers the opening on both axes.
        return Math.max(scaleWidth2, scaleHeight2);
    }
}
