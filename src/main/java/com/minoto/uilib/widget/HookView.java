/*
 * Draws a check-mark stroke whose visible length follows progress, from nothing at 0 to the full
 * mark at 1. The constructor reads the color, width and autoHook values from the theme attributes,
 * then builds the paint and path objects once so drawing can reuse them. onDraw rebuilds the
 * two-line path at the current size and draws only its leading segment. startAnimation drives
 * progress from 0 to 1 and turns drawing on, so with autoHook false nothing appears until it is
 * called.
 */
package com.minoto.uilib.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.minoto.uilib.R;

public class HookView extends View {
    private Paint paint;
    private Path path;
    private PathMeasure pathMeasure;
    private Path segmentPath;

    private float strokeWidth;
    private int strokeColor;
    private float progress;
    /**
     * Drawing is skipped while false; it is set from autoHook and again on each animation update.
     */
    private boolean hooked = false;

    public HookView(Context context) {
        this(context, null);
    }

    public HookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
        initDrawingObjects();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.HookView, defStyleAttr, 0
        );
        strokeColor = typedArray.getColor(R.styleable.HookView_StrokeColor, Color.DKGRAY);
        // The default of 10 is in pixels, since getDimension returns pixels.
        strokeWidth = typedArray.getDimension(R.styleable.HookView_strokeWidth, 10);
        hooked = typedArray.getBoolean(R.styleable.HookView_autoHook, true);
        // autoHook true shows the full mark at once; false starts empty so the animation can draw
        // it in.
        if (hooked)
            progress = 1f;
        else
            progress = 0f;
        typedArray.recycle();
    }

    private void initDrawingObjects() {
        paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);

        path = new Path();
        pathMeasure = new PathMeasure();
        segmentPath = new Path();
    }

    public void startAnimation(long duration) {
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(0, 1);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                hooked = true;
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(progressAnimator);
        set.setDuration(duration);
        set.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!hooked)
            return;

        path.reset();
        // Points are inset by about half the stroke so the caps stay inside the view; for a 90x90
        // view with stroke 9 the path runs from (4.5,45) to (30,84) to (85.5,4.5).
        path.moveTo(strokeWidth / 2, getHeight()/2);

        path.lineTo(getWidth()/3, getHeight() - strokeWidth*2/3);

        path.lineTo(getWidth() - strokeWidth/2, strokeWidth/2);

        // legacy
        if (Build.VERSION.SDK_INT < 21) {
            canvas.drawPath(path, paint);
        } else {
            segmentPath.reset();
            pathMeasure.nextContour();
            pathMeasure.setPath(path, false);
            // The segment length is progress times the total length, so progress 0.5 draws the
            // first half measured along both lines; startWithMoveTo true begins segmentPath at the
            // cut point.
            pathMeasure.getSegment(0, progress * pathMeasure.getLength(), segmentPath, true);
            canvas.drawPath(segmentPath, paint);
        }
    }
}
