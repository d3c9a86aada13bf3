/*
 * Computes the display scale for a gift page. calculateFitScale turns the screen width and a
 * relative height into a target box and can shrink it by up to 40dp for sizes smaller than the
 * widest available one. It then passes the box to calculatePageScale, which fits the rendered
 * asset into the box and measures its interest region against the page minus bleed.
 */
package com.minoto.appbase.gift;

import com.minoto.appbase.gift.model.GiftProjectHolder;
import com.minoto.appbase.gift.model.Page;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.variable.ForegroundAssetEntry;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.SizeListBuilder;
import com.minoto.uilib.util.DimensionUtils;

import java.util.ArrayList;

public class GiftPageScale {
    /**
     * Fits the page asset into the screen width minus 8dp and the given relative height, optionally
     * shrunk for smaller sizes.
     */
    public static double calculateFitScale(GiftProjectHolder holder, AsSpec spec, Page page, int relativeHeight, boolean resizeByProjectSize) {
        double targetWidth = DeviceUtils.getScreenSize(AppContext.getApplication())[0] - DensityUtils.dpToPx(AppContext.getApplication(), 8.0F);
        double targetHeight = DimensionUtils.toPixels(AppContext.getApplication(), relativeHeight);
        //加入根据尺寸缩小的因子
        if (resizeByProjectSize) {
            double maxShrink = DensityUtils.dpToPx(AppContext.getApplication(), 40.0F);
            double sizeRatio = calculateSizeRatio(holder, spec);
            // Example: with sizes 8X10 and 12X12 and the project at 8X10, the ratio is 8/12, so
            // about 13.3dp (40dp times one third) comes off both width and height; the widest size
            // loses nothing.
            double compensation = maxShrink * (1 - sizeRatio);
            targetWidth = targetWidth - compensation;
            targetHeight = targetHeight - compensation;
        }
        return calculatePageScale(holder, spec, page, targetWidth, targetHeight);
    }

    private static double calculateSizeRatio(GiftProjectHolder holder, AsSpec spec) {
        ArrayList<ASProductSizeVo> sizeVos = new SizeListBuilder().getSizes(spec, holder.projectSpec());
        int maxSize = 0;
        for (ASProductSizeVo sizeVo : sizeVos) {
            int size = parseSizeWidth(sizeVo.getId());
            if (maxSize < size) {
                maxSize = size;
            }
        }
        int sizeWidth = parseSizeWidth(holder.getSizeOption());
        // The width of the project's current size divided by the widest width among the spec's
        // sizes.
        return (double)sizeWidth / maxSize;
    }

    private static int parseSizeWidth(String sizeOption) {
        // in the format of XXX by XXX
        String[] split = sizeOption.split("X");
        // Only the text before the first uppercase X is read, and text that fails to parse gives
        // 0.
        int value = SafeParser.parseIntOrDefault(split[0], 0);
        return value;
    }

    public static double calculatePageScale(GiftProjectHolder holder, AsSpec spec, Page page, double targetWidth, double targetHeight) {
        double scale = 1;
        //分别计算出宽、高缩放到目标宽、高的比例，取较小的那个比例
        ForegroundAssetEntry entry = holder.renderAssetEntry(spec, page);
        double ratioWidth = targetWidth / entry.width;
        double ratioHeight = targetHeight / entry.height;
        // The smaller ratio keeps the whole asset inside the target box.
        double ratio = Math.min(ratioWidth, ratioHeight);
        scale *= ratio;
        double interestWidth = (entry.x2 - entry.x1) * scale;
        double interestHeight = (entry.y2 - entry.y1) * scale;
        double pageWidth = page.width - page.bleed.left - page.bleed.right;
        double pageHeight = page.height - page.bleed.top - page.bleed.bottom;
        // Example: an asset of 1000x500 with a 800x400 interest region and a 1056x800 target gives
        // a ratio of 1.056, so the region becomes 844.8x422.4. On a 1000x500 page with no bleed
        // both ratios are 0.8448, and the larger one is returned.
        double chosenScale = Math.max(interestWidth / pageWidth, interestHeight / pageHeight);
        return chosenScale;
    }
}
