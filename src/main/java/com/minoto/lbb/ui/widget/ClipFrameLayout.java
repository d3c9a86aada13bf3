/*
 * Frame layout that, before drawing its children, can clip the canvas to a rectangle and fill a
 * second rectangle with a solid colour. A null or empty rectangle skips its step.
 */
package com.minoto.lbb.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.minoto.uilib.widget.ZnoFrameLayout;

public class ClipFrameLayout extends ZnoFrameLayout {


    private Rect clipBounds;
    private Paint paint = new Paint();
    private Rect backgroundBounds;
    private int backgroundColor;


    public ClipFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (clipBounds != null && !clipBounds.isEmpty()) {
            // Clipping comes first, so the background fill is clipped as well.
            canvas.clipRect(clipBounds);
        }
        if (backgroundBounds != null && !backgroundBounds.isEmpty()) {
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(backgroundBounds, paint);
        }

        super.dispatchDraw(canvas);
    }
}
