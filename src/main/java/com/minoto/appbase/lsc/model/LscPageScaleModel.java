/*
 * Read-only widget model that shows the first page of an LSC project scaled to the render asset
 * area on screen. The scale is recomputed on every getScale call from three inputs: the spec's
 * render asset entry for variableKey, how that asset fits the screen, and the first page's size
 * minus its bleed. Display options turn off zoom, drag, warnings and selection but show both photo
 * and overlay.
 */
package com.minoto.appbase.lsc.model;

import android.app.Activity;

import com.minoto.appbase.lsc.ui.activity.ScreenFitter;
import com.minoto.appbase.lsc.ui.widget.LscWidgetModel;
import com.minoto.common.project.BasePage;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.variable.RenderAssetEntry;
import com.minoto.productbase.ui.model.PageDisplayOptions;

public class LscPageScaleModel implements LscWidgetModel {
    private Activity activity;
    private AsSpec spec;
    private LscProjectHolder holder;
    private String variableKey;

    public LscPageScaleModel(Activity activity, AsSpec spec, LscProjectHolder holder, String variableKey) {
        this.activity = activity;
        this.spec = spec;
        this.holder = holder;
        this.variableKey = variableKey;
    }

    @Override
    public LscProjectHolder getHolder() {
        return holder;
    }

    @Override
    public AsSpec getSpec() {
        return spec;
    }

    @Override
    public double getScale() {
        return computeScale(holder);
    }

    @Override
    public PageDisplayOptions getDisplayOptions() {
        PageDisplayOptions options = new PageDisplayOptions();
        options.zoomable = false;
        options.draggable = false;
        options.showPhoto = true;
        options.showOverlay = true;
        options.showWarning = false;
        options.showSelection = false;

        return options;
    }

    @Override
    public BasePage getFirstPage() {
        return holder.firstPage();
    }

    // Scale that fills the render asset's padded area with the page area inside the bleed
    protected double computeScale(LscProjectHolder holder) {
        RenderAssetEntry rae = holder.renderAssetEntry(spec, variableKey, holder.firstPage());
        ScreenFitter sf = new ScreenFitter(activity);
        double screenScale = sf.computeScale(rae);
        double portraitWidth = (rae.width() - rae.paddingLeft() - rae.paddingRight()) * screenScale;
        double portraitHeight = (rae.height() - rae.paddingTop() - rae.paddingBottom()) * screenScale;
        BasePage currentPage = getFirstPage();
        // The larger ratio makes the trimmed page cover the padded area on both axes and crop on
        // the other: a 300x200 area over a 600x600 trimmed page gives max(0.5, 0.333) = 0.5, so
        // the page is drawn 300 by 300.
        double retval = Math.max(portraitWidth/(currentPage.width - currentPage.bleed.left - currentPage.bleed.right),
                portraitHeight/(currentPage.height - currentPage.bleed.top - currentPage.bleed.bottom));
        return retval;
    }
}
