/*
 * Computes one uniform scale that fits an FMP page's trim area (page size minus bleed) inside a
 * bounding box. One box is derived from the screen and the other from fixed preview dimensions.
 */
package com.minoto.appbase.print.fmp;

import android.app.Application;

import com.minoto.common.AppContext;
import com.minoto.common.project.BasePage;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.uilib.util.DimensionUtils;

public class FmpPageScale {

    public static double screenFitScale(BasePage page) {
        Application application = AppContext.getApplication();
        int[] screenSize = DeviceUtils.getScreenSize(application);
        // 18 dp on each side, converted to pixels.
        float margin = DensityUtils.dpToPx(application, 18 * 2);
        // Integer division happens before the margin is subtracted. For example, a 1080 px width
        // with a 108 px margin gives 540 - 108 = 432.
        double maxWidth = screenSize[0] / 2 - margin;
        double maxHeight = screenSize[0] / 2 - margin;

        double width = page.width - page.bleed.left - page.bleed.right;
        double height = page.height - page.bleed.top - page.bleed.bottom;
        double hScale = maxWidth / width;
        double vScale = maxHeight / height;

        // The smaller scale makes both sides fit. A 600x400 trim in a 432x432 box gives hScale
        // 0.72 and vScale 1.08, so the result is 0.72.
        return Math.min(hScale, vScale);
    }

    public static double previewFitScale(BasePage page) {
        // Fixed 624x776 bounds, scaled to the device by DimensionUtils.
        double maxWidth = DimensionUtils.scaleWidth(AppContext.getApplication(), 312 * 2);
        double maxHeight = DimensionUtils.scaleHeight(AppContext.getApplication(), 388 * 2);

        double width = page.width - page.bleed.left - page.bleed.right;
        double height = page.height - page.bleed.top - page.bleed.bottom;
        double hScale = maxWidth / width;
        double vScale = maxHeight / height;

        return Math.min(hScale, vScale);
    }
}
