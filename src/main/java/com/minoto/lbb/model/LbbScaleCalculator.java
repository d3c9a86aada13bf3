/*
 * Finds the factor that scales page and cover spec sizes to screen pixels. calcPageScale fits the
 * first page, minus bleed, into the screen minus a border and, when isShowing is false, minus the
 * inner background padding. calcCoverScale then scales the cover so its trimmed width matches the
 * page's scaled trimmed width. Orientation decides which screen side counts as the width.
 */
package com.minoto.lbb.model;

import android.app.Application;

import com.minoto.common.AppContext;
import com.minoto.common.project.BasePage;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.AsVariables;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.model.InnerBackgroundPadding;
import com.minoto.productbase.book.model.spec.variable.entries.InnerBackgroundAssetEntry;

public class LbbScaleCalculator {

    /**
     * 封面在展示屏幕上的缩放
     *
     * @param isShowing
     *  是否排除页面内边距的大小
     */
    public static double calcCoverScale(AsSpec spec, LbbProjectHolder holder, boolean isLandscape, boolean isShowing) {
        double pageScale = calcPageScale(spec, holder, isLandscape, isShowing);
        // The padding is built in both cases but is used only when isShowing is false.
        InnerBackgroundPadding padding = new InnerBackgroundPadding(findInnerBackgroundAsset(spec, holder));

        BasePage page = holder.findFirstPage();
        Cover cover = holder.findCover();

        // With isShowing only the trimmed page width is matched; otherwise the expanded left and
        // right padding is added. For example, a trimmed page of 1000 at scale 0.5 gives 500 px,
        // and 20 px of expanded padding on each side makes 540. Against a trimmed cover of 2000,
        // that yields 0.27 instead of 0.25.
        double scale;
        if (isShowing) {
            double pageWidth = (page.width - page.bleed.left - page.bleed.right) * pageScale;
            scale = pageWidth / (cover.width - cover.bleed.left - cover.bleed.right);

        } else {
            double pageWidth = (page.width - page.bleed.left - page.bleed.right) * pageScale + padding.getExpandedLeftPx();
            pageWidth += padding.getExpandedRightPx();
            scale = pageWidth / (cover.width - cover.bleed.left - cover.bleed.right);
        }

        return scale;
    }

    /**
     * 页面在展示屏幕上的缩放
     *
     * @param isShowing
     *  是否排除页面内边距的大小
     */
    public static double calcPageScale(AsSpec spec, LbbProjectHolder holder, boolean isLandscape, boolean isShowing) {
        Application context = AppContext.getApplication();
        InnerBackgroundPadding padding = new InnerBackgroundPadding(findInnerBackgroundAsset(spec, holder));
        int[] screenSize = DeviceUtils.getScreenSize(context);
        SquareSizeToggler squareSizeToggler = new SquareSizeToggler(spec, holder);

        // The border is 86 dp in landscape or 48 dp in portrait, reduced to 58 dp and 24 dp for
        // square sizes.
        float boardSize = isLandscape ? DensityUtils.dpToPx(context, 86) : DensityUtils.dpToPx(context, 48);
        if (squareSizeToggler.isSquare()) {
            boardSize = isLandscape ? DensityUtils.dpToPx(context, 58) : DensityUtils.dpToPx(context, 24);
        }

        double maxWidth, maxHeight;

        if (isShowing) {
            // Width takes the larger screen side in landscape and the smaller in portrait,
            // whatever order getScreenSize reports them in.
            double width = isLandscape ? Math.max(screenSize[0], screenSize[1]) : Math.min(screenSize[0], screenSize[1]);
            double height = isLandscape ? Math.min(screenSize[0], screenSize[1]) : Math.max(screenSize[0], screenSize[1]);
            maxWidth = width - boardSize;
            maxHeight = height - boardSize;

        } else {
            double width = isLandscape ? Math.max(screenSize[0], screenSize[1]) : Math.min(screenSize[0], screenSize[1]);
            double height = isLandscape ? Math.min(screenSize[0], screenSize[1]) : Math.max(screenSize[0], screenSize[1]);
            maxWidth = width - boardSize - padding.getPaddingLeftPx() - padding.getPaddingRightPx();
            maxHeight = height - boardSize - padding.getPaddingTopPx() - padding.getPaddingBottomPx();
        }

        BasePage page = holder.findFirstPage();
        // The smaller ratio wins, so the whole trimmed page fits. For example, 1000 by 1800 px of
        // space for a 2000 by 2000 trimmed page gives min(0.5, 0.9) = 0.5.
        return Math.min(maxWidth / (page.width - page.bleed.left - page.bleed.right),
                maxHeight / (page.height - page.bleed.top - page.bleed.bottom));
    }

    /**
     * The holder turns the key pattern of the "innerBackgroundAssets" variables into the key for
     * its current options, the same lookup LbbBaseSizeProvider uses for base sizes.
     */
    private static InnerBackgroundAssetEntry findInnerBackgroundAsset(AsSpec spec,
                                                                      LbbProjectHolder holder) {
        AsVariables variables = spec.getVariables("innerBackgroundAssets");
        String key = holder.keyByKeyPattern(variables.getKeyPattern());

        return (InnerBackgroundAssetEntry) variables.getVariablesEntry(key);
    }
}
