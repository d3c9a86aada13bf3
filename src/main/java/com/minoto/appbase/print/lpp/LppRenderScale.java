/*
 * Computes scale factors that fit a product's render asset into either one column of a grid or a
 * fixed screen box, and then scales the page drawn inside that asset. The Columns pair serves the
 * two-column grid in LppMainActivity, and the Screen pair serves the detail screen in
 * LppDetailsActivity. Each page method first scales the asset, then works out how far the page
 * must be scaled to fill the asset's padded opening.
 */
package com.minoto.appbase.print.lpp;

import com.minoto.common.AppContext;
import com.minoto.common.project.BasePage;
import com.minoto.common.spec.variable.RenderAssetEntry;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.uilib.util.DimensionUtils;

public class LppRenderScale {

    public static double getScaleForColumns(RenderAssetEntry asset, int columns) {
        int[] size = DeviceUtils.getScreenSize(AppContext.getApplication());
        float padding = DensityUtils.dpToPx(AppContext.getApplication(), 18);

        // Column width is the screen width divided by columns using integer division, minus 18 dp
        // converted to pixels. For example, 1080 px and 2 columns give 540 minus the padding.
        double available = (1.0d * (size[0] / columns - padding));
        double scaleWidth = (available / asset.width());
        double scaleHeight = (available / asset.height());
        // The smaller factor keeps the whole asset inside a square whose side is available.
        return Math.min(scaleWidth, scaleHeight);
    }

    public static double getPageScaleForColumns(BasePage page, RenderAssetEntry asset, int columns) {
        double scale = getScaleForColumns(asset, columns);

        double assetWidth = (asset.width() - asset.paddingLeft() - asset.paddingRight()) * scale;
        double assetHeight = (asset.height() - asset.paddingTop() - asset.paddingBottom()) * scale;

        double pageScaleX = assetWidth / (page.width - page.bleed.left - page.bleed.right);
        double pageScaleY = assetHeight / (page.height - page.bleed.top - page.bleed.bottom);

        // Page size excludes bleed. The larger of the two factors makes the trimmed page cover the
        // opening in both directions; for example, factors 0.4 and 0.5 give 0.5.
        return Math.max(pageScaleX, pageScaleY);
    }

    public static double getScaleForScreen(RenderAssetEntry asset) {
        double maxWidth = DimensionUtils.toPxWidth(AppContext.getApplication(), 624);
        double scaleWidth = (1.0d * maxWidth) / asset.width();
        double maxHeight = DimensionUtils.toPxHeight(AppContext.getApplication(), 776);
        double scaleHeight = (1.0d * maxHeight) / asset.height();
        // Same min rule as the column case, but the box is 624 by 776 units converted to pixels,
        // and the width and height limits differ.
        return Math.min(scaleWidth, scaleHeight);
    }

    public static double getPageScaleForScreen(BasePage page, RenderAssetEntry asset) {
        double scale = getScaleForScreen(asset);

        double assetWidth = (asset.width() - asset.paddingLeft() - asset.paddingRight()) * scale;
        double assetHeight = (asset.height() - asset.paddingTop() - asset.paddingBottom()) * scale;

        double pageScaleX = assetWidth / (page.width - page.bleed.left - page.bleed.right);
        double pageScaleY = assetHeight / (page.height - page.bleed.top - page.bleed.bottom);

        return Math.max(pageScaleX, pageScaleY);
    }
}
