/*
 * Converts between colour strings and ints. decodeColor parses with Integer.decode, so "#FF8800",
 * "0xFF8800" and decimal forms all work. The other methods format the value back as six hex digits
 * or build an Android colour int from it.
 */
package com.minoto.common.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {
  public static String normalizeColorString(String colorString) {
    int rgb = decodeColor(colorString);
    return String.format("#%06X", rgb);
  }

  public static int parseColorString(String colorString) {
    return rgbToColor(decodeColor(colorString));
  }

  public static int rgbToColor(int rgb) {
    return Color.parseColor(String.format("#%06X", rgb));
  }

  public static int decodeColor(String colorString) {
    // A null or empty string is treated as "0", which normalizes to "#000000" instead of throwing.
    if (TextUtils.isEmpty(colorString)) {
      colorString = "0";
    }
    return Integer.decode(colorString);
  }

  public static int toTransparent(int color) {
    return Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
  }

  public static String toHexRgb(int rgb) {
    // Only the low 24 bits are kept, lowercase and without a '#'. For example, 0xFF112233 gives
    // "112233".
    return String.format("%06x", (0xffffff & rgb));
  }

}
