/*
 * Stacks a masked content frame and an image view inside one FrameLayout, and callers size and
 * place each of them in pixels. The inner CameoMaskView fills an oval or rectangle with a
 * background color and clips to that shape, so content given to setMaskContent appears inside the
 * cameo. onDraw reads the bounds stored by setMaskShape, so that call has to come before the mask
 * view draws.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minoto.productbase.R;

public class BookCameoRenderer extends FrameLayout {
    private CameoMaskView maskView;
    private ImageView imageView;

    public BookCameoRenderer(Context context) {
        super(context);
        setupViews(context);
    }

    public BookCameoRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public BookCameoRenderer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    /**
     * The mask is added before the image, so in this FrameLayout the image view draws on top of
     * the masked content.
     */
    private void setupViews(Context context) {
        maskView = new CameoMaskView(context);
        addView(maskView);

        imageView = new ImageView(context);
        addView(imageView);
    }

    /**
     * Only one mask child is kept: any earlier content is removed before the new view is added.
     */
    public void setMaskContent(View maskContent) {
        maskView.removeAllViews();
        maskView.addView(maskContent);
    }

    /**
     * A fresh LayoutParams replaces the previous one, dropping any gravity or margins set earlier.
     * setImageSize and setSize work the same way.
     */
    public void setMaskSize(int width, int height) {
        LayoutParams params = new LayoutParams(width, height);
        maskView.setLayoutParams(params);
    }

    public void setImageSize(int width, int height) {
        LayoutParams params = new LayoutParams(width, height);
        imageView.setLayoutParams(params);
    }

    public void setSize(int width, int height) {
        LayoutParams params = new LayoutParams(width, height);
        setLayoutParams(params);
    }

    /**
     * setX and setY place the view's drawn left and top edges at these pixel coordinates within
     * its parent.
     */
    public void setPosition(float x, float y) {
        setX(x);
        setY(y);
    }

    public void setImagePosition(float x, float y) {
        imageView.setX(x);
        imageView.setY(y);
    }

    public void setImageBackground(int bgRes) {
        imageView.setBackgroundResource(bgRes);
    }

    public void setMaskPosition(float x, float y) {
        maskView.setX(x);
        maskView.setY(y);
    }

    public void setMaskShape(RectF bounds, Type shape) {
        maskView.updateShape(bounds, shape);
    }

    public enum Type {
        Oval,
        Rect
    }

    public class CameoMaskView extends FrameLayout {
        private RectF bounds;
        private Type shape;
        private Path path = new Path();
        private Paint paint;

        public CameoMaskView(Context context) {
            super(context);
            // A FrameLayout skips onDraw by default; clearing this flag lets the shape fill run.
            setWillNotDraw(false);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            paint.setColor(context.getResources().getColor(R.color.color_image_element_background));
            paint.setStyle(Paint.Style.FILL);
            // DARKEN keeps the darker value per channel of the fill and what is already drawn, so
            // the fill can darken the area under it but never lighten it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

            // On versions below KITKAT_WATCH (API 20) this view draws through a software layer
            // instead of the hardware pipeline.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // For Oval, the clip and the fill use a path holding just the oval in bounds. reset
            // clears the previous frame's path so ovals don't accumulate across draws. Any other
            // shape, including a null one, takes the rectangle branch.
            if (shape == Type.Oval) {
                path.reset();
                path.moveTo(0, 0);
                path.addOval(bounds, Path.Direction.CW);
                path.close();
                // The clip stays on the canvas when the children are drawn after onDraw, which
                // confines the mask content to the shape.
                canvas.clipPath(path, Region.Op.INTERSECT);
                canvas.drawPath(path, paint);
                canvas.drawOval(bounds, paint);
            } else {
                canvas.clipRect(bounds);
                canvas.drawRect(bounds, paint);
            }
            super.onDraw(canvas);
        }

        /**
         * The bounds object is stored by reference, so later changes to it show on a later redraw.
         * invalidate schedules a redraw with the new shape.
         */
        private void updateShape(RectF bounds, Type shape) {
            this.bounds = bounds;
            this.shape = shape;
            invalidate();
        }
    }

}
