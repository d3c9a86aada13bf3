/*
 * Holds four bleed sides in pixels, converted from a UDLR entry's millimetre values at the given
 * DPI. The fields are public and non-final, so InnerPageBleed and ScaledCoverPageBleed can rescale
 * them after this constructor runs. The getters return whatever values the fields hold at that
 * point.
 */
package com.minoto.productbase.book.model;

import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.utils.DensityUtils;

public class PageBleed {

    public double top;
    public double bottom;
    public double left;
    public double right;

    public PageBleed(UDLREntry udlrEntry, int dpi) {
        this.top = DensityUtils.mmToPixels(udlrEntry.top(), dpi);
        this.bottom = DensityUtils.mmToPixels(udlrEntry.bottom(), dpi);
        this.left = DensityUtils.mmToPixels(udlrEntry.left(), dpi);
        this.right = DensityUtils.mmToPixels(udlrEntry.right(), dpi);
    }

    public double getTop() {
        return top;
    }

    public double getBottom() {
        return bottom;
    }

    public double getLeft() {
        return left;
    }

    public double getRight() {
        return right;
    }
}
