/*
 * Fits a page's photo frame, taken from the spec's assets for the page's orientation, into a
 * preview box chosen by background type. computeScale picks the largest scale that keeps the whole
 * frame inside the box. computeTargetSize and computeWidthRatio reuse that scale to get a pixel
 * size and the frame's share of the page width without bleed.
 */
package com.minoto.appbase.lps.model;

import android.app.Activity;

import com.minoto.appbase.lps.model.spec.StandAssetsEntry;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.ImageSize;
import com.minoto.uilib.util.DimensionUtils;

public class LpsPreviewSizes {

    /**
     * The forPreview argument is passed on to assetsEntry; orientation itself
     * is taken from the page.
     */
    public static double computeScale(LpsProjectHolder holder, AsSpec spec, Page page, int backgroundType, boolean forPreview) {
        StandAssetsEntry photoFrame = holder.assetsEntry(spec, page, forPreview);
        ImageSize imageSize = getPreviewSize(backgroundType);
        return fitScale(photoFrame, imageSize);
    }

    /**
     * Frame span times scale, divided by page width minus left and right bleed; e.g. span 900,
     * scale 0.624, page 2000 with bleed 50+50 gives 561.6/1900 ≈ 0.296.
     */
    public static double computeWidthRatio(LpsProjectHolder holder, AsSpec spec, Page page, int backgroundType, boolean forPreview) {
        double scale = computeScale(holder, spec, page, backgroundType, forPreview);
        StandAssetsEntry photoFrame = holder.assetsEntry(spec, page, forPreview);
        double pageWidth = page.width - page.bleed.left - page.bleed.right;
        return (photoFrame.x2 - photoFrame.x1) * scale / pageWidth;
    }

    /**
     * Taking the smaller ratio keeps both sides inside the box; a 1000x800 frame in a 624x776 box
     * gives min(0.624, 0.97) = 0.624.
     */
    private static double fitScale(StandAssetsEntry photoFrame, ImageSize imageSize) {
        double scaleX = (double)imageSize.getWidth() / photoFrame.width;
        double scaleY = (double)imageSize.getHeight() / photoFrame.height;
        double scale;
        scale = Math.min(scaleX, scaleY);
        return scale;
    }

    public static ImageSize computeTargetSize(LpsProjectHolder holder, AsSpec spec, Page page, int backgroundType, boolean forPreview) {
        double scale = computeScale(holder, spec, page, backgroundType, forPreview);
        StandAssetsEntry photoFrame = holder.assetsEntry(spec, page, forPreview);

        double width = photoFrame.width*scale;
        double height = photoFrame.height*scale;
        // With that scale the 1000x800 frame becomes 624x499 after rounding.
        return new ImageSize((int)Math.round(width), (int)Math.round(height));
    }

    /**
     * Type 1 is a 624x776 dp box and type 2 a square as wide as the panel width in dp; any other
     * type leaves a 1x1 box.
     */
    private static ImageSize getPreviewSize(int backgroundType) {
        Activity activity = AppContext.getActivity();

        int targetWidth = 1;
        int targetHeight = 1;
        if (backgroundType == 1) {
            targetWidth = DimensionUtils.dpToPx(activity, 624.0F);
            targetHeight = DimensionUtils.dpToPxVertical(activity, 776.0F);
        } else if(backgroundType == 2) {
            targetWidth = targetHeight = DimensionUtils.dpToPx(activity, LpsSettings.getInstance().getPanelWidth());
        }
        return new ImageSize(targetWidth, targetHeight);
    }
}
