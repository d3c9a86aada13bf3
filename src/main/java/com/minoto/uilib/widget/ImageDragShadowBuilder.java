/*
 * Builds a drag shadow from a bitmap snapshot of the view taken in the constructor, so later
 * changes to the view do not alter the shadow. The shadow has the view's size, and the drag point
 * is at its centre.
 */
package com.minoto.uilib.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.minoto.common.utils.AsBitmapUtils;

public class ImageDragShadowBuilder extends View.DragShadowBuilder {
    private Drawable shadowDrawable;
    private int width, height;

    public ImageDragShadowBuilder(View v) {

        width = v.getWidth();
        height = v.getHeight();
        Bitmap bitmap = AsBitmapUtils.captureView(v);
        shadowDrawable = new BitmapDrawable(v.getResources(), bitmap);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        shadowDrawable.draw(canvas);
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        // The framework asks for metrics before it draws the shadow, so the drawable gets its
        // bounds here. A 200x100 view gives touch point (100, 50).
        shadowDrawable.setBounds(0, 0, width, height);
        shadowSize.set(width, height);
        shadowTouchPoint.set(width / 2, height / 2);
    }
}
