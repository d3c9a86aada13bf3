/*
 * Holds one candidate layout: a rectangle per image and its score.
 */
package com.minoto.productbase.book.model.layout;

import android.graphics.RectF;

public class Arrangement {

    public RectF[] rects;
    public double score;

}
