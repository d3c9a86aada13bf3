/*
 * Draws a bitmap clipped to a circle or a square centred in the view. The bitmap comes from the
 * image drawable, or from the background when there is no image drawable. The radius is 0.8 of
 * half the width unless radiusRatio is set. With no bitmap, the shape is filled with the fill
 * colour and outlined by a ring, and a selected view also gets a border near its edge. The paints
 * are set up once in init, and the setters change their colours or widths.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.minoto.uilib.R;
import com.minoto.uilib.util.DimensionUtils;

/**
 * Use a {@link Bitmap} to fill a circle or square, used to display profile photo or other images.
 */
public class CircleImageView extends ZnoImageView {
    private Paint fillPaint;
    private Paint borderPaint;
    private Paint ringPaint;

    private int ringColor;
    private int fillColor;
    private boolean circleShape;
    /**
     * -1 is a marker meaning the default 0.8 ratio is used.
     */
    private float radiusRatio;

    private RelativeDimensionHelper helper;

    public CircleImageView(Context context) {
        super(context);
        // The fields are set before init runs, because init reads ringColor into ringPaint.
        this.fillPaint = new Paint();
        this.borderPaint = new Paint();
        this.ringPaint = new Paint();
        this.fillColor = Color.LTGRAY;
        this.ringColor = Color.TRANSPARENT;
        this.circleShape = true;
        this.radiusRatio = -1;
        init(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fillPaint = new Paint();
        this.borderPaint = new Paint();
        this.ringPaint = new Paint();
        this.fillColor = Color.LTGRAY;
        this.ringColor = Color.TRANSPARENT;
        this.circleShape = true;
        this.radiusRatio = -1;
        init(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.fillPaint = new Paint();
        this.borderPaint = new Paint();
        this.ringPaint = new Paint();
        this.fillColor = Color.LTGRAY;
        this.ringColor = Color.TRANSPARENT;
        this.circleShape = true;
        this.radiusRatio = -1;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        helper = new RelativeDimensionHelper(this, context, attrs);

        setContentDescription(getClass().getSimpleName());

        fillPaint.setAntiAlias(true);
        // The fill paint's starting colour comes from this colour resource, not from the fillColor
        // field.
        fillPaint.setColor(context.getResources().getColor(R.color.color_editor_background));
        fillPaint.setStyle(Paint.Style.FILL);

        // The default border is 2 dp wide, converted to pixels.
        float defaultBorderWidth = DimensionUtils.dpToPx(getContext(), 2.0F);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(defaultBorderWidth);

        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ringColor);
        // The ring is 3 px wide in raw pixels, with no density scaling.
        ringPaint.setStrokeWidth(3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(helper.getWidth(), helper.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;

        // Both casts accept only a BitmapDrawable. Any other drawable type throws
        // ClassCastException here.
        BitmapDrawable contentDrawable = (BitmapDrawable) getDrawable();
        BitmapDrawable background = (BitmapDrawable) getBackground();

        // The image drawable takes priority over the background.
        BitmapDrawable bitmapDrawable = contentDrawable != null ? contentDrawable : background;

        if (bitmapDrawable != null) {
            // Example: a view 100 wide has centreX 50, which gives a radius of 40.
            float radius = centerX * 0.8f;
            if (radiusRatio != -1) {
                radius = centerX * radiusRatio;
            }

            int intrinsicWidth = bitmapDrawable.getIntrinsicWidth();
            int intrinsicHeight = bitmapDrawable.getIntrinsicHeight();
            Matrix matrix = new Matrix();
            // Stretches the bitmap to a 2r by 2r square without keeping its aspect ratio. A
            // 200×100 bitmap with r = 40 is scaled by 0.4 horizontally and 0.8 vertically.
            matrix.postScale((radius * 2) / intrinsicWidth, (radius * 2) / intrinsicHeight);
            // Moves the scaled bitmap to the square's top-left corner, which is 50 − 40 = 10 in
            // the example.
            matrix.postTranslate(centerX - radius, centerX - radius);

            BitmapShader bitmapShader = new BitmapShader(bitmapDrawable.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapShader.setLocalMatrix(matrix);
            // Setting the shader makes the fill draw the bitmap instead of its flat colour.
            fillPaint.setShader(bitmapShader);

            if (circleShape) {
                canvas.drawCircle(centerX, centerY, radius, fillPaint);
            } else {
                // The right and bottom edges equal centreX + radius, so the example square spans
                // 10 to 90.
                canvas.drawRect(centerX - radius, centerX - radius, viewWidth - (centerX - radius), viewWidth - (centerX - radius), fillPaint);
            }
        } else {
            // The shader is cleared because fillPaint is shared, and a shader left from an earlier
            // bitmap draw would otherwise hide the fill colour.
            fillPaint.setShader(null);
            float radius = centerX * 0.8f;
            if (radiusRatio != -1) {
                radius = centerX * radiusRatio;
            }

            if (circleShape) {
                canvas.drawCircle(centerX, centerY, radius, fillPaint);
                // The ring is drawn over the fill at the same radius, so it forms the outline.
                canvas.drawCircle(centerX, centerY, radius, ringPaint);
            } else {
                canvas.drawRect(centerX - radius, centerX - radius, viewWidth - (centerX - radius), viewWidth - (centerX - radius), fillPaint);
                canvas.drawRect(centerX - radius, centerX - radius, viewWidth - (centerX - radius), viewWidth - (centerX - radius), ringPaint);
            }
        }

        if (isSelected()) {
            // A stroke is centred on its path, so insetting by the full stroke width keeps the
            // border inside the view. With centreX 50 and a stroke of 6, the radius is 44 and the
            // outer edge reaches 47.
            float radius = centerX - borderPaint.getStrokeWidth();
            if (circleShape) {
                canvas.drawCircle(centerX, centerY, radius, borderPaint);
            } else {
                canvas.drawRect(0, 0, viewWidth, viewWidth, borderPaint);
            }
        }
    }

    /**
     * None of these setters calls invalidate, so a change shows only on the next redraw.
     */
    public void setFillColor(int paramColor) {
        fillColor = paramColor;
        fillPaint.setColor(paramColor);
    }

    public void setCircleShape(boolean shape) {
        circleShape = shape;
    }

    public void setRingColor(int paramColor) {
        this.ringColor = paramColor;
        this.ringPaint.setColor(paramColor);
    }

    public void setBorderColor(int paramColor) {
        this.borderPaint.setColor(paramColor);
    }

    public void setBorderWidth(float paramFloat) {
        this.borderPaint.setStrokeWidth(paramFloat);
    }

}
