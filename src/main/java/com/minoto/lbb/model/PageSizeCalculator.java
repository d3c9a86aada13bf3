/*
 * Computes the size of an inner-page spread and its bleed from the innerPageBleed parameter and
 * LbbBaseSizeProvider's inner base size, reading spec entries by keys the holder builds from each
 * key pattern.
 */
package com.minoto.lbb.model;

import com.minoto.common.project.Bleed;
import com.minoto.common.spec.AsParameters;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookParameterRectEntry;
import com.minoto.uilib.model.common.Size;

public class PageSizeCalculator {
    private AsSpec spec;
    private LbbProjectHolder holder;

    public PageSizeCalculator(AsSpec spec, LbbProjectHolder holder) {
        this.spec = spec;
        this.holder = holder;
    }

    public Size getPageSize() {
        Bleed pBleed = getPageBleed();

        LbbBaseSizeProvider baseSizeUtils = new LbbBaseSizeProvider(holder, spec);
        Size pageSize = baseSizeUtils.getInnerBaseSize();

        // The spread is two pages side by side plus bleed, so a 6 x 6 base with 0.125 bleed
        // everywhere gives 12.25 x 6.25.
        double width = pageSize.getWidth() * 2 + pBleed.left + pBleed.right;
        double height = pageSize.getHeight() + pBleed.top + pBleed.bottom;

        return new Size(width, height);
    }

    /**
     * Returns a new Bleed on every call, so a caller can assign it to one page without sharing the
     * object.
     */
    public Bleed getPageBleed() {
        AsParameters pageBleedParam = spec.getParameters("innerPageBleed");
        AsBookParameterRectEntry pageBleedEnt = (AsBookParameterRectEntry) pageBleedParam.getParameterEntry(holder.keyByKeyPattern(pageBleedParam.getKeyPattern()));
        Bleed pBleed = new Bleed();
        pBleed.bottom = pageBleedEnt.getBottom();
        pBleed.left = pageBleedEnt.getLeft();
        pBleed.right = pageBleedEnt.getRight();
        pBleed.top = pageBleedEnt.getTop();
        return pBleed;
    }
}
