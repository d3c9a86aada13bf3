package com.minoto.common.utils;

import android.content.Context;

/**
 * Converts display and print lengths to pixels as floats: dp on the screen, and millimetres at a
 * print dpi.
 */
public final class DensityUtils {

    private static final double MM_PER_INCH = 25.4d;

    private DensityUtils() {
    }

    /**
     * dp times the screen density, unrounded: 10 dp at density 2.0 gives 20.0.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Millimetres to pixels at the given dpi: 25.4 mm at 300 dpi gives 300.
     */
    public static double mmToPixels(double mm, int dpi) {
        return mm * dpi / MM_PER_INCH;
    }

    /**
     * The inverse of mmToPixels: 300 at 300 dpi gives 25.4. Values that a remote spec already
     * gives in pixels come back unchanged through mmToPixels and then this.
     */
    public static double scaleByDpi(double value, int dpi) {
        return value * MM_PER_INCH / dpi;
    }
}
