/*
 * Toolbar item that builds its text and icon children lazily inside a linear layout. The first
 * text call creates the text view, fixing its size, width and padding from that call; later calls
 * only replace the text. setIcon does the same for an image button, and the children appear in the
 * order they were first created. The text color follows the enabled state through updateTextColor.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.minoto.uilib.R;
import com.minoto.uilib.util.DimensionUtils;

public class ToolbarButton extends ZnoLinearLayout {
    private AppCompatTextView textView;
    private AppCompatImageButton iconButton;
    /**
     * Color for enabled text; white until setTextColor changes it.
     */
    private int textColor;

    public ToolbarButton(Context context) {
        super(context);
        initDefaults(context);
    }

    public ToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults(context);
    }

    public ToolbarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults(context);
    }

    private void initDefaults(Context context) {
        textColor = context.getResources().getColor(R.color.color_white);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Before any text is set there is no text view, so only this layout's enabled state
        // changes.
        if (textView != null) {
            textView.setEnabled(enabled);
            updateTextColor();
        }
    }

    public final ToolbarButton setTextResource(int textResource) {
        return setText(getContext().getResources().getText(textResource));
    }

    /**
     * width is in dp and textSize in sp; both are used only on the first call, when the text view
     * is created.
     */
    public ToolbarButton setTextWithLayout(CharSequence text, int width, int textSize) {
        if (textView == null) {
            textView = new AppCompatTextView(getContext());
            textView.setGravity(Gravity.CENTER);
            addView(textView);

            updateTextColor();

            int textSizePx = DimensionUtils.spToPx(getContext(), (float) textSize);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            textView.setTypeface(TextStyleAttributes.loadTypeface(getResources().getString(R.string.font_medium)));

            LinearLayout.LayoutParams params;
            // A nonzero width gives a fixed width, so 48 gives 48dp; zero wraps the text, with a
            // 20dp left margin and 15dp padding on each side.
            if (width != 0) {
                width = DimensionUtils.dpToPx(getContext(), (float) width);
                params = new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                width = DimensionUtils.dpToPx(getContext(), 20f);
                params.leftMargin = width;
                int padding = DimensionUtils.dpToPx(getContext(), 15f);
                textView.setPadding(padding, 0, padding, 0);
            }

            textView.setLayoutParams(params);
        }

        textView.setText(text);

        return this;
    }

    public ToolbarButton setText(CharSequence text) {
        // The default size is 30sp, applied only if this call creates the text view.
        return setTextWithLayout(text, 0, 30);
    }

    public ToolbarButton setTextSize(CharSequence text, int textSize) {
        return setTextWithLayout(text, 0, textSize);
    }

    public ToolbarButton setIcon(int resourceId, int width) {
        if (iconButton == null) {
            Context context = getContext();

            // The button takes the AppCompat toolbar navigation button style.
            iconButton = new AppCompatImageButton(context, null, androidx.appcompat.R.attr.toolbarNavigationButtonStyle);
            iconButton.setScaleType(ImageView.ScaleType.CENTER);
            addView(iconButton);

            LayoutParams params;
            if (width != 0) {
                width = DimensionUtils.dpToPx(getContext(), (float) width);
                params = new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                params = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            params.gravity = Gravity.CENTER;
            iconButton.setLayoutParams(params);
            iconButton.setBackgroundColor(Color.TRANSPARENT);
        }

        // This background color is set on every call, replacing the transparent one set at
        // creation.
        iconButton.setBackgroundColor(getContext().getResources().getColor(R.color.toolbar_icon_color));
        iconButton.setImageResource(resourceId);

        return this;
    }

    public ToolbarButton setIconResource(int resourceId) {
        return setIcon(resourceId, 0);
    }

    public void setTextColor(int color) {
        // Only stores the color; it shows on the next updateTextColor call, from setEnabled or
        // from the text view's creation.
        textColor = color;
    }

    private void updateTextColor() {
        if (textView != null) {
            // Disabled text uses color_text_disabled whatever textColor holds.
            if (textView.isEnabled())
                textView.setTextColor(textColor);
            else
                textView.setTextColor(getContext().getResources().getColor(R.color.color_text_disabled));
        }
    }
}
