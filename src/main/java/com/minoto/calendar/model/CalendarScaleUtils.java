/*
 * Computes how far a calendar page's foreground asset must be scaled to fit a target box, and the
 * size that results. The holder supplies the foreground asset entry for the page, createSpecSize
 * derives the box from the screen or the product layout, and fitScale picks the tighter of the two
 * axis ratios. computeCropScale and computeSize both start from computeScale and reuse the same
 * asset entry.
 */
package com.minoto.calendar.model;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.minoto.calendar.model.spec.CalendarForegroundAssetsEntry;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.ImageSize;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.uilib.util.DimensionUtils;

public class CalendarScaleUtils {
    public static double computeScale(BaseCalendarProjectHolder holder, AsSpec spec, Page basePage, int mode, boolean calendar) {
        CalendarForegroundAssetsEntry assetsEntry = holder.foregroundAssetsEntry(spec, basePage, calendar);
        return fitScale(assetsEntry, createSpecSize(holder.productType, mode));
    }

    public static double computeCropScale(BaseCalendarProjectHolder holder, AsSpec spec, Page basePage, int mode, boolean calendar) {
        double scale = computeScale(holder, spec, basePage, mode, calendar);
        CalendarForegroundAssetsEntry assetsEntry = holder.foregroundAssetsEntry(spec, basePage, calendar);
        // Scales the fit by the ratio of the asset's x1..x2 span to the page width without left
        // and right bleed; e.g. scale 0.5, span 800 and trimmed width 1000 give 0.4.
        return scale * (assetsEntry.x2 - assetsEntry.x1) / (basePage.width - basePage.bleed.left - basePage.bleed.right);
    }

    private static double fitScale(CalendarForegroundAssetsEntry assetsEntry, ImageSize specSize) {
        double xScale = specSize.getWidth() / (double)assetsEntry.width;
        double yScale = specSize.getHeight() / (double)assetsEntry.height;
        // The smaller ratio keeps both sides inside the box; e.g. a 1000x2000 box over a 500x500
        // asset gives 2.0 and 4.0, so 2.0. With the unbounded height of mode 2, the width ratio
        // decides.
        return Math.min(xScale, yScale);
    }

    public static ImageSize computeSize(BaseCalendarProjectHolder holder, AsSpec spec, Page basePage, int mode, boolean calendar) {
        double scale = computeScale(holder, spec, basePage, mode, calendar);
        CalendarForegroundAssetsEntry assetsEntry = holder.foregroundAssetsEntry(spec, basePage, calendar);
        double pageWidth =  scale * assetsEntry.width;
        double pageHeight = scale * assetsEntry.height;
        // Rounded to the nearest pixel; e.g. scale 0.4 over 1001x700 gives 400.4x280, stored as
        // 400x280.
        return new ImageSize((int)Math.round(pageWidth), (int)Math.round(pageHeight));
    }

    // mode 1 fits the screen minus margins, mode 2 uses the layout height with unbounded height
    private static ImageSize createSpecSize(ProductType productType, int mode) {
        Activity activity = AppContext.getActivity();
        int imageWidth = 1;
        int imageHeight = 1;
        // Any mode other than 1 or 2 leaves the box at 1x1, which makes the fit scale tiny.
        if (mode == 1) {
            int screen[] = DeviceUtils.getScreenSize(activity);
            // In landscape the screen pair is read the other way round, so the width comes from
            // the second entry and the height from the first.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                imageWidth = screen[1] - (int)DensityUtils.dpToPx(AppContext.getApplication(), 24);
                imageHeight = screen[0] -(int)DensityUtils.dpToPx(AppContext.getApplication(), 10);
            } else {
                imageWidth = screen[0] - (int)DensityUtils.dpToPx(AppContext.getApplication(), 24);
                imageHeight = screen[1] -(int)DensityUtils.dpToPx(AppContext.getApplication(), 156);
            }
        } else if (mode == 2) {
            // The layout height is in dp and is converted to pixels before it serves as the box
            // width.
            imageWidth = DimensionUtils.dpToPx(activity, CalendarLayoutFactory.getLayout(productType).getHeight());
            imageHeight = Integer.MAX_VALUE;
        }
        return new ImageSize(imageWidth, imageHeight);
    }
}
