package com.minoto.productbase.archive;

import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.model.InnerBackgroundPadding;
import com.minoto.productbase.book.model.spec.variable.entries.InnerBackgroundAssetEntry;
import com.minoto.uilib.model.common.Size;

import java.util.Map;

public class ArchiveLayoutCalculator {
    private AsSpec spec;
    private Map<String, String> variables;
    public ArchiveLayoutCalculator(AsSpec spec, Map<String, String> variables) {
        this.spec = spec;
        this.variables = variables;
    }
    public static InnerBackgroundAssetEntry getInnerBackgroundAsset(AsSpec spec, Map<String, String> variables) {
        return (InnerBackgroundAssetEntry) spec.getVariableEntry("innerBackgroundAssets", variables);
    }
    /**
     * Fits by width first and falls back to fitting by height if the content would overflow.
     * Example: after padding, a 1000x800 area with 500x500 content gives a width scale of 2 and a
     * fitted height of 1000. That is more than 800, so the result is 800/500 = 1.6.
     */
    public double computeScale(double containerWidth, double containerHeight) {
        InnerBackgroundPadding padding = new InnerBackgroundPadding(getInnerBackgroundAsset(spec, variables));
        double containerWidthWithoutPadding = containerWidth - (padding.getPaddingLeftPx() + padding.getPaddingRightPx());
        double containerHeightWithoutPadding = containerHeight - (padding.getPaddingTopPx() + padding.getPaddingBottomPx());

        Size layoutSize = getLayoutSize();
        double fitScaleWidth = containerWidthWithoutPadding / layoutSize.getWidth();
        // The content height at the width-fit scale.
        double fittedHeight = fitScaleWidth * layoutSize.getHeight();

        if (fittedHeight > containerHeightWithoutPadding) {
            return containerHeightWithoutPadding / layoutSize.getHeight();
        } else {
            return fitScaleWidth;
        }
    }
    public double getFitScale() {
        int[] screenSize = DeviceUtils.getScreenSize(AppContext.getActivity());
        return computeScale((int) (screenSize[0] - DensityUtils.dpToPx(AppContext.getActivity(), 42.0F)), (int) (screenSize[1] - DensityUtils.dpToPx(AppContext.getActivity(), 42.0F)));
    }
    public double getFillScale() {
        int[] screenSize = DeviceUtils.getScreenSize(AppContext.getActivity());
        return computeWidth((int) (screenSize[0] - DensityUtils.dpToPx(AppContext.getActivity(), 42.0F)), (int) (screenSize[1] - DensityUtils.dpToPx(AppContext.getActivity(), 42.0F)));
    }
    /**
     * The divisor is half the no-bleed wrap width minus half the spine width. Since the wrap is
     * two panels plus the spine, this works out to one base cover panel width.
     */
    public double computeWidthRatio(CoverUpgradeLayout coverUpgradeLayout) {
        double contentWidth = coverUpgradeLayout.getContentWidth();
        CoverSizeCalculator coverSizeCalculator = new CoverSizeCalculator(spec, variables);
        return contentWidth /
                (coverSizeCalculator.getCoverSizeNoBleed().getWidth() / 2 - coverSizeCalculator.getSpineSize().getWidth() / 2);
    }
    /**
     * Adds the expanded left and right padding to the scaled content width, then divides by the
     * full no-bleed cover width.
     */
    public double computeWidth(double containerWidth, double containerHeight) {
        InnerBackgroundPadding padding = new InnerBackgroundPadding(getInnerBackgroundAsset(spec, variables));
        double scale = computeScale(containerWidth, containerHeight);

        return (getLayoutSize().getWidth() * scale + padding.getExpandedLeftPx() + padding.getExpandedRightPx()) / (new CoverSizeCalculator(spec, variables).getCoverSizeNoBleed().getWidth());
    }
    private Size getLayoutSize() {
        return new InnerPageSize(spec, variables).getContentSize();
    }
}
