/*
 * Lays out a sheet as a horizontal row of content views, with a blank page indicator that can be
 * shown centered over the row. The indicator is built once in setupViews and is attached or
 * detached by setIndicatorVisible.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.minoto.uilib.widget.GestureClickRenderer;

public class BookSheetRenderer extends GestureClickRenderer {
    private LinearLayout contentRow;
    private BlankPageView indicator;

    public BookSheetRenderer(Context context) {
        super(context);
        setupViews(context);
    }

    public BookSheetRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public BookSheetRenderer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    private void setupViews(Context context) {
        contentRow = new LinearLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentRow.setLayoutParams(params);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its content, so its size follows the views added with addContent, which
        // are placed left to right.
        addView(contentRow);

        indicator = new BlankPageView(context);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.CENTER;
        // Gravity CENTER centers the indicator in this frame once it is added. It isn't added
        // here, so it starts hidden.
        indicator.setLayoutParams(indicatorParams);
    }

    public void addContent(View content) {
        contentRow.addView(content);
    }

    /**
     * The indicator is added last, so it draws above the row. It must not be shown twice in a row,
     * because addView throws for a view that already has a parent.
     */
    public void setIndicatorVisible(boolean visible) {
        if (visible) {
            addView(indicator);
        } else {
            removeView(indicator);
        }
    }
}
