package com.minoto.productbase.book.model.layout;

import android.graphics.RectF;

public class ScaledArrangement extends Arrangement {

    private double widthScale;
    private double heightScale;
    private double depthScale;

    public ScaledArrangement(RectF[] rects, double width, double height, double depth) {
        this.rects = rects;
        widthScale = width;
        heightScale = height;
        depthScale = depth;
        // The score is the product of the three factors, so a zero in any of them zeroes the
        // score.
        score = widthScale * heightScale * depthScale;
    }

}
