/*
 * Accepts a RectF only if it is non-null with non-zero, non-NaN width and height; negative sizes
 * still pass.
 */
package com.minoto.common.utils;

import android.graphics.RectF;

public class RectUtils {

    public static boolean isValid(RectF frame) {
        return frame != null && frame.width() != 0f && frame.height() != 0 && !Float.isNaN(frame.width()) && !Float.isNaN(frame.height());
    }
}
