/*
 * Entry point for layouts: each arrange call builds a new LayoutComputer with the stored gap,
 * splitDepth and keepCount. Both of those stay at -1, so every split tree is tried and every
 * arrangement is returned. Call setGap before arrange, because LayoutComputer reads the gap's x
 * and y for every block it builds.
 */
package com.minoto.productbase.book.model.layout;

import android.graphics.PointF;

import java.util.List;

public class ArrangementSolver {

    private PointF gap;
    private int splitDepth;
    private int keepCount;

    public ArrangementSolver() {
        splitDepth = -1; //not excluding layouts
        keepCount = -1; //keep all
    }

    public List<Arrangement> arrange(Dimensions size, List<Dimensions> sizes) {
        return new LayoutComputer(size, sizes, gap, splitDepth, keepCount).arrange();
    }

    public void setGap(PointF gap) {
        this.gap = gap;
    }

}
