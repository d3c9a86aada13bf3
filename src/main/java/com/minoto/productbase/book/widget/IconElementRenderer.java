/*
 * Shows one icon bitmap, stretched with FIT_XY across an ImageView that is this frame's only
 * child.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class IconElementRenderer extends FrameLayout {

    private ImageView imageView;

    public IconElementRenderer(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public IconElementRenderer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IconElementRenderer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        imageView = new ImageView(context);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(imageView);
    }

    /**
     * The image and the frame share one params object, so both take exactly width by height
     * pixels. Position is set through X and Y translation, and the rotation in degrees turns the
     * frame about its pivot, which by default is its centre.
     */
    public void layout(float left, float top, int width, int height, int rotation) {

        FrameLayout.LayoutParams params = new LayoutParams(width, height);
        imageView.setLayoutParams(params);
        setLayoutParams(params);
        this.setRotation(rotation);
        this.setX(left);
        this.setY(top);
    }

    public void setBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

}
