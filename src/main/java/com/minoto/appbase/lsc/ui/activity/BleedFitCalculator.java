/*
 * Computes how much the first page must be scaled so that its trimmed area covers the on-screen
 * inner area of a render asset. The asset is fitted to the screen with ScreenFitter, its padding
 * and the page's bleed are subtracted, and the larger of the two axis ratios is returned.
 */
package com.minoto.appbase.lsc.ui.activity;

import android.app.Activity;

import com.minoto.appbase.lsc.model.LscProjectHolder;
import com.minoto.common.project.BasePage;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.variable.RenderAssetEntry;

public class BleedFitCalculator {
    private Activity activity;
    LscProjectHolder holder;
    AsSpec spec;
    String assetName;

    public BleedFitCalculator(Activity activity, AsSpec spec, LscProjectHolder holder, String assetName) {
        this.activity = activity;
        this.spec = spec;
        this.holder = holder;
        this.assetName = assetName;
    }

    public double computeFitScale() {
        final RenderAssetEntry renderAsset = holder.renderAssetEntry(spec, assetName, holder.firstPage());

        final ScreenFitter screenFitter = new ScreenFitter(activity);
        final double screenPageScale = screenFitter.computeScale(renderAsset);
        final double widthIncludingBleedInPx = (renderAsset.width() - renderAsset.paddingLeft() - renderAsset.paddingRight()) * screenPageScale;
        final double heightIncludingBleedInPx = screenPageScale * (renderAsset.height() - renderAsset.paddingTop() - renderAsset.paddingBottom());

        final BasePage page = holder.firstPage();
        final double scaleToCoverWidth = widthIncludingBleedInPx / (page.width - page.bleed.left - page.bleed.right);
        final double scaleToCoverHeight = heightIncludingBleedInPx / (page.height - page.bleed.top - page.bleed.bottom);

        // Taking the maximum makes the page cover both axes. For example, ratios of 1.2 and 1.5
        // give 1.5, so the page fits the height exactly and overflows the width.
        return Math.max(scaleToCoverWidth, scaleToCoverHeight);
    }

}
