package com.minoto.calendar.widget;

import android.view.View;

import com.minoto.calendar.model.spec.CalendarAreaEntry;
import com.minoto.calendar.model.spec.CalendarForegroundAssetsEntry;
import com.minoto.common.spec.AsParameters;
import com.minoto.common.spec.KeyPatterns;

/**
 * Turns spec values into on-screen measurements for one rendered page element. At construction it
 * loads the page's foreground asset entry from the holder, and the calendarArea entry chosen by
 * the project spec's key pattern. Bleed, page and area sizes are multiplied by the bleed scale,
 * and the image opening is multiplied by the layout scale. Subclasses supply the content box. The
 * view passed in is the one ForegroundAssetViewFactory hides, shows and aligns to.
 */
public abstract class ElementGeometry {
    protected PageRenderContext renderContext;
    private View view;
    protected CalendarForegroundAssetsEntry foregroundAssets;
    protected CalendarAreaEntry areaEntry;

    public ElementGeometry(PageRenderContext renderContext, View view) {
        this.renderContext = renderContext;
        // renderContext must be assigned before these two calls, because both loaders read it.
        this.foregroundAssets = loadForegroundAssets();
        this.areaEntry = loadAreaEntry();
        this.view = view;
    }

    public double getRightBleed() {
        return renderContext.getBleedScale() * renderContext.getPage().bleed.right;
    }

    public double getLeftBleed() {
        return renderContext.getBleedScale() * renderContext.getPage().bleed.left;
    }

    public double getTopBleed() {
        return renderContext.getBleedScale() * renderContext.getPage().bleed.top;
    }

    public double getBottomBleed() {
        return renderContext.getBleedScale() * renderContext.getPage().bleed.bottom;
    }

    public double getWidth() {
        return renderContext.getPage().width  * renderContext.getBleedScale();
    }

    public double getHeight() {
        return renderContext.getPage().height  * renderContext.getBleedScale();
    }

    public double getImageX() {
        // Example: with a layout scale of 0.5, x1 = 120 and a scaled left bleed of 30, the image
        // starts at 0.5 * 120 - 30 = 30.
        return renderContext.getLayoutScale() * foregroundAssets.x1 - getLeftBleed();
    }

    public double getImageY() {
        return renderContext.getLayoutScale() * foregroundAssets.y1 - getTopBleed();
    }

    public double getImageWidth() {
        // The opening's width between x1 and x2. If x2 is less than x1, the width is negative.
        return renderContext.getLayoutScale()
                * (foregroundAssets.x2 - foregroundAssets.x1);
    }

    public double getImageHeight() {
        return renderContext.getLayoutScale()
                * (foregroundAssets.y2 - foregroundAssets.y1);
    }

    public double getAreaWidth() {
        return renderContext.getBleedScale() * areaEntry.width();
    }

    public double getAreaHeight() {
        return renderContext.getBleedScale() * areaEntry.height();
    }

    public double getScale() {
        return renderContext.getLayoutScale();
    }

    public View getView() {
        return this.view;
    }

    public abstract double getContentX();

    public abstract double getContentY();

    public abstract double getContentWidth();

    public abstract double getContentHeight();

    /**
     * Not cached: each call asks the holder again, and ForegroundAssetViewFactory calls it several
     * times per view.
     */
    public CalendarForegroundAssetsEntry loadForegroundAssets() {
        return renderContext.getHolder()
                .foregroundAssetsEntry(renderContext.getSpec(), renderContext.getPage(), renderContext.isOverlay());
    }

    private CalendarAreaEntry loadAreaEntry() {
        final AsParameters asParameters = renderContext.getSpec().getParameters("calendarArea");
        String key = KeyPatterns.resolveKeys(renderContext.getHolder().projectSpec(), asParameters.getKeyPattern());
        // The cast relies on calendarArea entries being created by CalendarSpecFactory, which
        // returns a CalendarAreaEntry for that name.
        return (CalendarAreaEntry) asParameters.getParameterEntry(key);

    }
}
