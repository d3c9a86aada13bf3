package com.minoto.uilib.widget.zoom;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The zoom view of a photo element: an ImageViewTouch that reports the user's moves, the end of
 * each zoom and each new drawable, and that the element zooms and pans from code.
 */
public class ZoomImageRender extends ImageViewTouch {

    public interface OnZoomAnimationListener {
        void onZoomAnimationCompleted();
    }

    /**
     * Told after the user has moved the image.
     */
    public interface OnMoveListener {
        boolean onMove();
    }

    public interface OnDrawableChangedListener {
        void onDrawableChanged(Drawable drawable);
    }

    private OnZoomAnimationListener zoomAnimationListener;
    private OnMoveListener moveListener;
    private OnDrawableChangedListener drawableChangedListener;
    private View.OnLongClickListener longClickListener;

    public ZoomImageRender(Context context) {
        super(context);
    }

    public ZoomImageRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Readies the view for a new placement: drops the minimum zoom set by setMinZoom.
     */
    public void initialize() {
        resetMinZoom();
    }

    /**
     * Back to the base placement, with no zoom or pan.
     */
    public void reset() {
        mSuppMatrix.reset();
        postTranslate(0, 0);
    }

    /**
     * Zooms about the view centre at once.
     */
    public void setZoom(float scale) {
        zoomTo(scale);
    }

    /**
     * Moves the image by dx, dy without any limit.
     */
    public void translate(float dx, float dy) {
        postTranslate(dx, dy);
    }

    /**
     * The image's rect in view pixels; its left and top are negative once it is panned past the
     * view's top left.
     */
    public RectF getVisibleRect() {
        return getBitmapRect();
    }

    public void setOnZoomAnimationListener(OnZoomAnimationListener listener) {
        this.zoomAnimationListener = listener;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.moveListener = listener;
    }

    public void setOnDrawableChangedListener(OnDrawableChangedListener listener) {
        this.drawableChangedListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    protected void onZoomAnimationCompleted(float scale) {
        super.onZoomAnimationCompleted(scale);
        if (zoomAnimationListener != null) {
            zoomAnimationListener.onZoomAnimationCompleted();
        }
    }

    @Override
    protected void onUserScrolled() {
        super.onUserScrolled();
        if (moveListener != null) {
            moveListener.onMove();
        }
    }

    @Override
    protected void onDrawableChanged(Drawable drawable) {
        super.onDrawableChanged(drawable);
        if (drawableChangedListener != null) {
            drawableChangedListener.onDrawableChanged(drawable);
        }
    }

    @Override
    protected void onUserLongPress() {
        super.onUserLongPress();
        if (longClickListener != null) {
            longClickListener.onLongClick(this);
        }
    }
}
