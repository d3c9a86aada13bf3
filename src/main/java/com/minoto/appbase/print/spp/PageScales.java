/*
 * Computes scale factors that fit a page's trim area, meaning its size minus the bleed on each
 * side, inside either a square thumbnail box or a box filling the screen minus margins.
 */
package com.minoto.appbase.print.spp;

import com.minoto.common.AppContext;
import com.minoto.common.project.BasePage;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.DensityUtils;

public class PageScales {
    public static double fitThumbnailScale(BasePage model) {
        int[] deviceSize = DeviceUtils.getScreenSize(AppContext.getApplication());
        float padding = DensityUtils.dpToPx(AppContext.getApplication(), 9 * 2);
        // Integer division by three happens before the padding is subtracted. For example, a width
        // of 1080 gives 360 minus the padding in pixels.
        double boxWidthOnThumbnail = deviceSize[0] / 3 - padding;
        double boxHeightOnThumbnail = boxWidthOnThumbnail;
        double innerPageWidthOnThumbnail = model.width - model.bleed.left - model.bleed.right;
        double innerPageHeightOnThumbnail = model.height - model.bleed.top - model.bleed.bottom;
        // Taking the smaller ratio keeps the whole trim area inside the box. For example, a 306
        // box with a 1200 by 1800 trim gives min(0.255, 0.17), which is 0.17. A zero-sized trim
        // divides by zero.
        return Math.min(boxWidthOnThumbnail / innerPageWidthOnThumbnail, boxHeightOnThumbnail / innerPageHeightOnThumbnail);
    }

    public static double fitScreenScale(BasePage model) {
        int[] deviceSize = DeviceUtils.getScreenSize(AppContext.getApplication());
        // The horizontal margin is 36 dp and the vertical margin is 124 dp.
        float widthPadding = DensityUtils.dpToPx(AppContext.getApplication(), 36);
        float heightPadding = DensityUtils.dpToPx(AppContext.getApplication(), 124);
        double boxWidth = deviceSize[0] - widthPadding;
        double boxHeight = deviceSize[1] - heightPadding;
        double innerPageWidth = model.width - model.bleed.left - model.bleed.right;
        double innerPageHeight = model.height - model.bleed.top - model.bleed.bottom;
        return Math.min(boxWidth / innerPageWidth, boxHeight / innerPageHeight);
    }
}
