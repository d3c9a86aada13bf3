/*
 * An arrangement whose score is coverage times two spread factors. Each spread factor is 2 raised
 * to minus a non-negative deviation, so it is at most 1.
 */
package com.minoto.productbase.book.model.layout;

import android.graphics.RectF;

public class ScaledArrangement extends Arrangement {

    private double coverageFactor;
    private double spreadFactor;
    private double squareSpreadFactor;

    public ScaledArrangement(RectF[] rects, double coverage, double spread, double squareSpread) {
        this.rects = rects;
        coverageFactor = coverage;
        spreadFactor = spread;
        squareSpreadFactor = squareSpread;
        score = coverageFactor * spreadFactor * squareSpreadFactor;
    }

}
