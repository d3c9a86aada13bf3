package com.minoto.uilib.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Whole-pixel sizes for views: dp and sp conversions, and relative sizes. A relative size is given
 * in units of a 750 x 1334 design screen and scales with the device's screen: by its width
 * (scaleByWidth: 750 units are the full screen width) or by its height (scaleByHeight: 1334 units
 * are the full screen height).
 */
public final class DimensionUtils {

    /** Width of the design screen, in relative units. */
    private static final float DESIGN_WIDTH = 750f;
    /** Height of the design screen, in relative units. */
    private static final float DESIGN_HEIGHT = 1334f;

    private DimensionUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * metrics(context).density);
    }

    public static int dpToPxRounded(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * dp to pixels, rounded up.
     */
    public static int dpToPxCeil(Context context, float dp) {
        return (int) Math.ceil(dp * metrics(context).density);
    }

    /**
     * dp to pixels, truncated, as a pixel offset.
     */
    public static int dpToPxOffset(Context context, float dp) {
        return (int) (dp * metrics(context).density);
    }

    public static int dpToPixelOffset(Context context, float dp) {
        return dpToPxOffset(context, dp);
    }

    /**
     * dp to pixels, rounded, as a size: a non-zero length is at least one pixel.
     */
    public static int dpToPixelSize(Context context, float dp) {
        float px = dp * metrics(context).density;
        int size = Math.round(px);
        if (size == 0 && px != 0) {
            return px > 0 ? 1 : -1;
        }
        return size;
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * metrics(context).density;
    }

    /**
     * dp to pixels along the screen's vertical axis, by its vertical dpi.
     */
    public static int dpToPxVertical(Context context, float dp) {
        return Math.round(dp * metrics(context).ydpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * sp to pixels, rounded; follows the user's font size setting.
     */
    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)));
    }

    public static int getDimensionPixelSize(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    public static int getWidthPixels(Context context, int dimenId) {
        return getDimensionPixelSize(context, dimenId);
    }

    public static int getHeightPixels(Context context, int dimenId) {
        return getDimensionPixelSize(context, dimenId);
    }

    /**
     * A relative size scaled by the screen width: 375 units on a 1080 px wide screen give 540.
     */
    public static int scaleByWidth(Context context, float relative) {
        return Math.round(relative * metrics(context).widthPixels / DESIGN_WIDTH);
    }

    /**
     * A relative size scaled by the screen height: 667 units on a 1920 px high screen give 960.
     */
    public static int scaleByHeight(Context context, float relative) {
        return Math.round(relative * metrics(context).heightPixels / DESIGN_HEIGHT);
    }

    public static int scaleWidth(Context context, float relative) {
        return scaleByWidth(context, relative);
    }

    public static int scaleHeight(Context context, float relative) {
        return scaleByHeight(context, relative);
    }

    public static int toPxWidth(Context context, float relative) {
        return scaleByWidth(context, relative);
    }

    public static int toPxHeight(Context context, float relative) {
        return scaleByHeight(context, relative);
    }

    /**
     * A relative size scaled by the screen width, as scaleByWidth.
     */
    public static int toPixels(Context context, float relative) {
        return scaleByWidth(context, relative);
    }
}
