/*
 * Editable widget model for the first page of an LSC project. It exposes the holder and spec, lets
 * the page be zoomed and dragged, and shows the photo without overlay, warnings or selection. Its
 * scale comes from the supplied BleedFitCalculator on each getScale call.
 */
package com.minoto.appbase.lsc.model;

import com.minoto.appbase.lsc.ui.activity.BleedFitCalculator;
import com.minoto.appbase.lsc.ui.widget.LscWidgetModel;
import com.minoto.common.project.BasePage;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.ui.model.PageDisplayOptions;

public class LscPageWidgetModel implements LscWidgetModel {
    AsSpec spec;
    LscProjectHolder holder;
    private BleedFitCalculator scaleSource;

    public LscPageWidgetModel(AsSpec spec, LscProjectHolder holder, BleedFitCalculator scaleSource) {
        this.spec = spec;
        this.holder = holder;
        this.scaleSource = scaleSource;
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
        // Delegates instead of caching, so any change the calculator sees shows up in the next
        // scale read.
        return scaleSource.computeFitScale();
    }

    @Override
    public PageDisplayOptions getDisplayOptions() {
        PageDisplayOptions options = new PageDisplayOptions();
        options.zoomable = true;
        options.draggable = true;
        options.showPhoto = true;
        options.showOverlay = false;
        options.showWarning = false;
        options.showSelection = false;

        return options;
    }

    @Override
    public BasePage getFirstPage() {
        return holder.firstPage();
    }
}
