/*
 * Inflates the text element layout into this frame and keeps its image view. It also converts
 * fixed spacing and padding sizes from dp to whole pixels for this context's display.
 */
package com.minoto.book.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minoto.book.R;
import com.minoto.common.utils.DensityUtils;

public class TextElementRenderer extends FrameLayout {
    private ImageView imageView;

    private int spacing, horizontalPadding, verticalPadding;

    public TextElementRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextElementRenderer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_text_element, this, true);
        imageView = (ImageView) findViewById(R.id.textImage);

        // The int casts drop any fractional pixel from the converted sizes.
        horizontalPadding = (int) DensityUtils.dpToPx(context, 16);
        verticalPadding = (int) DensityUtils.dpToPx(context, 14);
        spacing = (int) DensityUtils.dpToPx(context, 4);
    }
}
