/*
 * Draws one text element with a plain TextView placed inside this frame. The frame's size and
 * position come from layout. The text's content, pixel size, colour, typeface and its placement
 * within the frame are set by separate calls.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TextElementNativeRenderer extends FrameLayout {

    private TextView textView;

    public TextElementNativeRenderer(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TextElementNativeRenderer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextElementNativeRenderer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Children are not clipped, so text that overflows the frame's box is still drawn.
        this.setClipChildren(false);

        textView = new TextView(context);
        // Drops extra font padding, so the TextView's box hugs the glyphs.
        textView.setIncludeFontPadding(false);
        // This calls the setGravity override below, not FrameLayout's version. It gives the
        // TextView centred WRAP_CONTENT params, so it has to run after textView is created or it
        // throws NullPointerException.
        this.setGravity(Gravity.CENTER);
        this.addView(textView);
    }

    /**
     * Sets the frame to width by height pixels and positions it through X and Y translation.
     */
    public void layout(float left, float top, int width, int height, int rotation) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        setLayoutParams(params);
        this.setX(left);
        this.setY(top);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextSize(float textSize) {
        // The size is taken in raw pixels, so the system font scale does not change it.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTextColor(int color) {
        this.textView.setTextColor(color);
    }

    /**
     * Overrides FrameLayout's gravity method. Instead of setting the frame's own gravity, it
     * places the wrapping TextView inside the frame; for example, Gravity.END | Gravity.BOTTOM
     * puts the text in the bottom-end corner.
     */
    public void setGravity(int gravity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        textView.setLayoutParams(params);
    }

    public void setTypeface(Typeface typeface) {
        this.textView.setTypeface(typeface);
    }
}
