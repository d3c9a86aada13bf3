package com.minoto.productbase.archive;

import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.model.spec.variable.entries.UpgradeMaskAssetEntry;

public class CoverUpgradeLayout {
    private AsSpec spec;
    private BaseBookHolder holder;
    public CoverUpgradeLayout(AsSpec spec, BaseBookHolder holder) {
        this.spec = spec;
        this.holder = holder;
    }

    public double getScreenWidth() {
        int[] wh = DeviceUtils.getScreenSize(AppContext.getActivity());
        return wh[0];
    }

    public double getCoverHeight() {
        SizeEntry baseSize = (SizeEntry) spec.getParameterEntry("coverBaseSize", holder.project().spec);
        double contentWidth = getContentWidth();
        // Example: a content width of 800 with a 2 x 3 base size gives 1200. A mask 1000 high
        // whose content spans 100 to 900 then gives 1200 * 1000 / 800 = 1500.
        double coverHeight = contentWidth * baseSize.height() / baseSize.width();
        UpgradeMaskAssetEntry upgradeMaskAsset = getUpgradeMaskAsset();
        coverHeight = coverHeight * upgradeMaskAsset.height / (upgradeMaskAsset.contentBottom - upgradeMaskAsset.contentTop);
        return coverHeight;
    }

    public double getContentLeft() {
        UpgradeMaskAssetEntry upgradeMaskAsset = getUpgradeMaskAsset();
        return getWidthScale() * upgradeMaskAsset.contentLeft;
    }

    public double getContentTop() {
        UpgradeMaskAssetEntry upgradeMaskAsset = getUpgradeMaskAsset();
        return getHeightScale() * upgradeMaskAsset.contentTop;
    }

    public double getContentWidth() {
        UpgradeMaskAssetEntry upgradeMaskAsset = getUpgradeMaskAsset();
        return getWidthScale() * (upgradeMaskAsset.contentRight - upgradeMaskAsset.contentLeft);
    }

    private double getWidthScale() {
        UpgradeMaskAssetEntry upgradeMaskAsset = getUpgradeMaskAsset();
        return getScreenWidth() / upgradeMaskAsset.width;
    }

    private double getHeightScale() {
        UpgradeMaskAssetEntry upgradeMaskAsset = getUpgradeMaskAsset();
        return getCoverHeight() / upgradeMaskAsset.height;
    }

    public UpgradeMaskAssetEntry getUpgradeMaskAsset() {
        return (UpgradeMaskAssetEntry) spec.getVariableEntry("upgradeMaskAssets", holder.project().spec);
    }
}
