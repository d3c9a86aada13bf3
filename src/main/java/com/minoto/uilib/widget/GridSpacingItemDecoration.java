/*
 * Sets item offsets for a grid with spanCount columns. The column is the adapter position modulo
 * spanCount, so spanCount must be positive. The horizontal spacing is split so every item gives up
 * the same total width. With includeEdge, the outer edges and each row's bottom also get spacing;
 * without it, only the gaps between items do.
 */
package com.minoto.uilib.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 表格布局间隔。
 */

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int horizontalSpacing;
    private int verticalSpacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this(spanCount, spacing, spacing, includeEdge);
    }

    public GridSpacingItemDecoration(int spanCount, int spanSpacing, int verticalSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.horizontalSpacing = spanSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childIndex = parent.getChildAdapterPosition(view);
        int column = childIndex % spanCount;

        if (includeEdge) {
            // Example with 3 columns and spacing 30: the offsets are 30/10, 20/20 and 10/30, so
            // each item loses 40. Integer division rounds the parts down.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;

            // Only the first row gets a top offset, because the bottom offsets of later rows
            // already space them.
            if (childIndex < spanCount) {
                outRect.top = verticalSpacing;
            }

            outRect.bottom = verticalSpacing;
        } else {
            // Same example without edges: the offsets are 0/20, 10/10 and 20/0, so each item loses
            // 20.
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;

            if (childIndex >= spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }
}
