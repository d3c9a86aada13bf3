/*
 * Computes the scale that fits a render asset on screen while keeping its aspect ratio. In
 * portrait the area is the full width by the height less 160 dp. When the requested orientation is
 * landscape, it is the screen's long side by its short side.
 */
package com.minoto.appbase.lsc.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.minoto.common.spec.variable.RenderAssetEntry;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;

public class ScreenFitter {
    private Activity activity;

    public ScreenFitter(Activity activity) {
        this.activity = activity;
    }

    public double computeScale(RenderAssetEntry renderAsset) {
        final int[] screenSize = DeviceUtils.getScreenSize(activity);

        int width = screenSize[0];
        int height = screenSize[1];
        double maxAllowedWidth = width;
        double maxAllowedHeight = height - DensityUtils.dpToPx(activity, 160.0F);
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            maxAllowedWidth = Math.max(width, height);
            maxAllowedHeight = Math.min(width, height);
        }

        // Width is tried first. For example, a 1000 px area and a 2000-wide asset give 0.5. If 0.5
        // times the asset height exceeds the allowed height, the height ratio is used instead.
        double maxWidthPageScale = maxAllowedWidth * 1.0 / renderAsset.width();

        if (renderAsset.height() * maxWidthPageScale > maxAllowedHeight) {
            double scale = maxAllowedHeight * 1.0 / renderAsset.height();
            return scale;
        }
        return maxWidthPageScale;
    }

}
