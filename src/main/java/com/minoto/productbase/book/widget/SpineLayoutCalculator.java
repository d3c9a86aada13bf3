/*
 * Works out where the spine overlay and the back-cover logo sit on the cover and passes the
 * results to a SpineLayoutView. layout reads the cover from the holder, and reads the
 * spine-expanding parameters and the logo variable from the spec, each entry chosen by the
 * holder's key pattern. It converts cover measurements to pixels with the model zoom, then calls
 * setSpineBounds and then setCoverLogo.
 */
package com.minoto.productbase.book.widget;

import com.minoto.common.spec.AsParameters;
import com.minoto.common.spec.AsVariables;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.model.spec.parameters.entries.BookSpineExpandingEntry;
import com.minoto.productbase.book.model.spec.variable.entries.AsVariableValueEntry;

class SpineLayoutCalculator {

    private SpineLayoutView view;
    private CoverHost model;

    public SpineLayoutCalculator(SpineLayoutView view, CoverHost model) {
        this.view = view;
        this.model = model;
    }

    void layout() {
        BaseBookHolder holder = model.getHolder();
        Cover cover = holder.findCover();
        AsParameters expandingParamsKey = model.getSpec().getParameters("spineExpanding");
        BookSpineExpandingEntry expandingParams = (BookSpineExpandingEntry) expandingParamsKey.getParameterEntry(
                holder.keyByKeyPattern(expandingParamsKey.getKeyPattern()));

        double width = cover.width;
        // One cover side's width is the cover minus both bleeds, both expanding amounts and the
        // spine, halved and then zoomed. For width 1000, bleeds 10 and 10, expansions 20 and 20,
        // spine 40 and zoom 0.5: (1000 - 20 - 40 - 40) / 2 × 0.5 = 225.
        int coverWidth = (int) Math.round((width - cover.bleed.left - cover.bleed.right
                - expandingParams.expandingOverFrontcover - expandingParams.expandingOverBackcover - getSpineWidth(cover))
                / 2.0 * model.getZoom());
        int coverHeight = (int) Math.round((cover.height - cover.bleed.top - cover.bleed.bottom) * model.getZoom());
        int bookPaddingLeft = (int) Math.round((cover.bleed.left) * model.getZoom());

        int LOGO_Y_OFFSET = 116;
        // The fixed offset is added in cover units before zooming, so it scales along with the
        // bleed.
        int bookPaddingBottom = (int) Math.round((cover.bleed.bottom + LOGO_Y_OFFSET) * model.getZoom());
        view.setSpineBounds(bookPaddingLeft, bookPaddingBottom, coverWidth, coverHeight);

        AsVariables variablesKey = model.getSpec().getVariables("coverBackLogo");
        AsVariableValueEntry variablesEntry = (AsVariableValueEntry) variablesKey.getVariablesEntry(
                holder.keyByKeyPattern(variablesKey.getKeyPattern()));

        int COVER_LOGO_WIDTH = 253;
        int COVER_LOGO_HEIGHT = 104;
        view.setCoverLogo(variablesEntry.getValue(), (int) Math.round(COVER_LOGO_WIDTH * model.getZoom()), (int) Math.round(COVER_LOGO_HEIGHT * model.getZoom()));
    }

    private double getSpineWidth(Cover cover) {
        for (Container c : cover.containers) {
            // Takes the width of the first container that is both print and spine; if none matches
            // it returns 0 and no spine width is subtracted.
            if (c.backend.isPrint && c.isSpineContainer()) return c.width;
        }
        return 0;
    }

    public interface SpineLayoutView {
        void setSpineBounds(int bookPaddingLeft, int bookPaddingBottom, int coverWidth, int coverHeight);
        void setCoverLogo(String icon, int width, int height);
    }

}
