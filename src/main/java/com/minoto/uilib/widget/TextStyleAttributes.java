/*
 * Reads text style attributes and applies font, colour and size to a TextStyleTarget.
 * readAttributes must run before applyAll or applySelected, or the fields stay null or 0 and the
 * apply steps do nothing. applySelected switches only font and colour between the normal and
 * selected sets, and leaves size unchanged. Typefaces load from app assets into a static map keyed
 * by asset path, shared by all instances.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.minoto.uilib.AppContextHolder;
import com.minoto.uilib.R;
import com.minoto.uilib.util.DimensionUtils;

import java.util.HashMap;
import java.util.Map;

public class TextStyleAttributes {
    private static Map<String, Typeface> typefaceCache = new HashMap<>();
    public String typeFace;
    public ColorStateList textColor;
    public ColorStateList selectedTextColor;
    public String selectedFont;
    public float textSize;
    private Context context;
    private TextStyleTarget target;

    public TextStyleAttributes(Context context, TextStyleAttributes.TextStyleTarget target) {
        this.context = context;
        this.target = target;
    }

    private static void applyFont(TextStyleAttributes.TextStyleTarget target, String fontFile) {
        if (target == null || TextUtils.isEmpty(fontFile)) {
            return;
        }
        // A font path containing this name makes the target bold instead of loading a typeface.
        if (fontFile.indexOf("SourceHanSansCN-Medium") != -1) {
            target.setBold(true);
        } else {
            Typeface typeFace = loadTypeface(fontFile);
            if (typeFace == null) {
                return;
            }
            target.setTypeface(typeFace);
        }
    }

    /**
     * A failed load is logged, returns null and is not cached, so the next call for that path
     * tries again.
     */
    public static Typeface loadTypeface(String fontFile) {
        Typeface typeFace = typefaceCache.get(fontFile);
        if (typeFace == null) {
            try {
                typeFace = Typeface.createFromAsset(AppContextHolder.appContext.getAssets(), fontFile);
                typefaceCache.put(fontFile, typeFace);
            } catch (Exception e) {
                Log.e("TextStyleAttributes", "Unable to load typeface: " + e.getMessage());
            }
        }
        return typeFace;
    }

    private static void applyColor(TextStyleAttributes.TextStyleTarget target, ColorStateList color) {
        if (target == null || color == null) {
            return;
        }
        target.setTextColor(color);
    }

    /**
     * A size of 0 or less is skipped. A positive size is scaled by height and passed in pixel
     * units.
     */
    private static void applySize(TextStyleAttributes.TextStyleTarget target, float size) {
        if (size > 0) {
            target.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.scaleByHeight(AppContextHolder.appContext, size));
        }
    }

    /**
     * Returns this so a call can chain straight into applyAll.
     */
    public TextStyleAttributes readAttributes(AttributeSet attrs) {

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextStyle);
        typeFace = a.getString(R.styleable.TextStyle_typeFace);
        selectedFont = a.getString(R.styleable.TextStyle_selectedFont);
        textSize = a.getFloat(R.styleable.TextStyle_x1TextSize, 0);
        textColor = a.getColorStateList(R.styleable.TextStyle_android_textColor);

        selectedTextColor = a.getColorStateList(R.styleable.TextStyle_selectedTextColor);

        a.recycle();
        return this;
    }

    public TextStyleAttributes applyAll() {

        applyFont(target, typeFace);
        applyColor(target, textColor);
        applySize(target, textSize);
        return this;
    }

    public void applySelected(boolean isSelected) {
        // A null selected font makes applyFont return early, so the target keeps its previous
        // typeface.
        applyFont(target, isSelected ? selectedFont : typeFace);
        applyColor(target, isSelected ? selectedTextColor : textColor);
    }

    public interface TextStyleTarget {
        void setTextColor(ColorStateList color);

        void setTextSize(int unit, float size);

        void setTypeface(Typeface typeFace);

        void setBold(boolean isBold);
    }


}
