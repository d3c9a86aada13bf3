/*
 * Wraps a spine's content in an inner frame that callers size and place, and can draw a one-pixel
 * vertical line down the left and right edges of the container. The container is clickable and
 * draws itself, and on each draw the flag set by setOutlineVisible decides whether the lines
 * appear.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.productbase.R;

public class BookSpineContainerRenderer extends FrameLayout {

    private FrameLayout contentFrame;
    private boolean drawOutline;

    public BookSpineContainerRenderer(Context context) {
        super(context);
        setupViews(context);
    }

    public BookSpineContainerRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public BookSpineContainerRenderer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // A FrameLayout skips onDraw by default; this lets the outline code run.
        setWillNotDraw(false);
        contentFrame = new FrameLayout(context);
        addView(contentFrame);
        // Clickable, so the container consumes touches that its children don't handle.
        setClickable(true);
    }

    public void setSize(int width, int height) {
        LayoutParams params = new LayoutParams(width, height);
        setLayoutParams(params);
    }

    public void setContentSize(int width, int height) {
        LayoutParams params = new LayoutParams(width, height);
        contentFrame.setLayoutParams(params);
    }

    public void setContentPosition(float x, float y) {
        contentFrame.setX(x);
        contentFrame.setY(y);
    }

    public void addContent(View view) {
        contentFrame.addView(view);
    }

    /**
     * Takes effect on the next draw, since nothing here invalidates the view.
     */
    public void setOutlineVisible(boolean visible) {
        this.drawOutline = visible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawOutline) {
            Paint p = new Paint();
            p.setColor(getResources().getColor(R.color.color_cover_outline));
            p.setStyle(Paint.Style.FILL);
            p.setStrokeWidth(1);
            // The 0.5 offsets center each one-pixel line on an edge pixel column. For width 100,
            // the lines run at x 0.5 and 99.5, covering columns 0 and 99.
            canvas.drawLine(0.5f, 0, 0.5f, getHeight(), p);
            canvas.drawLine(getWidth() - 0.5f, 0, getWidth() - 0.5f, getHeight(), p);
        }

    }
}
