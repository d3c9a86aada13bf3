package com.minoto.uilib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * A {@link FrameLayout} whose direct children can be clipped by the {@link Rect}.
 */

public class ClipBoundLayout extends ZnoFrameLayout {

    private Rect clipBounds;

    public ClipBoundLayout(Context context) {
        super(context);
    }

    public ClipBoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipBoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set the clip bounds.
     *
     * @param rect the clip bounds.
     */
    @Override
    public void setClipBounds(Rect rect) {
        // The rectangle is stored here and not passed to View, so it clips only the children in
        // dispatchDraw, not this view's background. Passing null removes the clip.
        this.clipBounds = rect;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        if (clipBounds != null) {
            // The rectangle is in this layout's coordinates and must be applied before the
            // children draw.
            canvas.clipRect(clipBounds);
        }

        super.dispatchDraw(canvas);
    }

}
