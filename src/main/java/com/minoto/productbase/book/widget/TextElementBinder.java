/*
 * Applies a text element to a native text renderer. Layout, click handling, text, color, font,
 * size, alignment and rotation are set from the element, scaled by the source. Background and
 * visibility then depend on whether the text is empty and on the source's flags. The element is
 * read once at construction.
 */
package com.minoto.productbase.book.widget;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.utils.ColorUtils;
import com.minoto.productbase.R;
import com.minoto.uilib.widget.TextStyleAttributes;

public class TextElementBinder {

    private TextElementSource source;
    private TextElementNativeRenderer renderer;

    private com.minoto.common.project.element.TextElement text;


    public TextElementBinder(TextElementSource source, TextElementNativeRenderer renderer) {
        this.source = source;
        this.renderer = renderer;

        text = source.getElement();
    }

    public void bind() {
        bindStyle();

        // Empty text gets a white rectangle drawable as its background, and non-empty text gets a
        // transparent background.
        if (TextUtils.isEmpty(text.getText())) {
            renderer.setBackgroundResource(R.drawable.bg_rect_white);
        } else {
            renderer.setBackgroundColor(Color.TRANSPARENT);
        }

        // For example, empty text with isHideEmpty false and isShown true stays visible on the
        // white background.
        boolean hidden = (source.isHideEmpty() && TextUtils.isEmpty(text.getText())) || !source.isShown();
        renderer.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    private void bindStyle() {
        int width = (int) Math.round(text.width * source.getScale());
        int height = (int) Math.round(text.height * source.getScale());
        float x = (float) (text.x * source.getScale());
        float y = (float) (text.y * source.getScale());
        // Rotation is passed to layout here and is also set on the view at the end.
        renderer.layout(x, y, width, height, text.rot);
        // The handler is read again at click time; with none at bind time, the click listener is
        // cleared.
        renderer.setOnClickListener(source.getClickHandler() == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                source.getClickHandler().onClick(text);
            }
        });

        renderer.setText(text.getText());
        renderer.setTextColor(ColorUtils.parseColorString(text.getFontColor()));
        renderer.setTypeface(TextStyleAttributes.loadTypeface(getFontResource()));
        // set size
        double size = text.pxFontSize() * source.getScale();
        renderer.setTextSize((float) Math.floor(size));
        // set align
        renderer.setGravity(getGravity());
        // rot
        renderer.setRotation(text.rot);
    }

    /**
     * The family is matched case-insensitively against four names; any other name yields an empty
     * font resource string for loadTypeface.
     */
    private String getFontResource() {
        if (TextUtils.equals("roboto", text.getFontFamily().toLowerCase())) {
            return AppContext.getApplication().getResources().getString(R.string.font_roboto_regular);
        }
        if (TextUtils.equals("kurale", text.getFontFamily().toLowerCase())) {
            return AppContext.getApplication().getResources().getString(R.string.font_kurale_regular);
        }
        if (TextUtils.equals("sacramento", text.getFontFamily().toLowerCase())) {
            return AppContext.getApplication().getResources().getString(R.string.font_sacramento_regular);
        }
        if (TextUtils.equals("motoyalcedar", text.getFontFamily().toLowerCase())) {
            return AppContext.getApplication().getResources().getString(R.string.font_motoyalcedar);
        }
        return "";
    }

    /**
     * Horizontal and vertical values are combined with OR, and an unmatched value contributes
     * NO_GRAVITY; for example, center with top gives CENTER_HORIZONTAL | TOP.
     */
    private int getGravity() {
        int hAlign = Gravity.NO_GRAVITY;
        int vAlign = hAlign;
        if (TextUtils.equals("center", text.textAlign.toLowerCase())) {
            hAlign = Gravity.CENTER_HORIZONTAL;
        } else if (TextUtils.equals("left", text.textAlign.toLowerCase())) {
            hAlign = Gravity.START;
        }else if (TextUtils.equals("right", text.textAlign.toLowerCase())) {
            hAlign = Gravity.END;
        }
        if (TextUtils.equals("middle", text.textVAlign.toLowerCase())) {
            vAlign = Gravity.CENTER_VERTICAL;
        } else if (TextUtils.equals("top", text.textVAlign.toLowerCase())) {
            vAlign = Gravity.TOP;
        }else if (TextUtils.equals("bottom", text.textVAlign.toLowerCase())) {
            vAlign = Gravity.BOTTOM;
        }
        return hAlign | vAlign;
    }
}
