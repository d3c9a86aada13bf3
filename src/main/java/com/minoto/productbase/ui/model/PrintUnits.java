package com.minoto.productbase.ui.model;

public class PrintUnits {
    // Converts points (1/72 inch) to pixels at 300 dpi.
    public static int pointsToPixels(int pt) {
        // Example: 72 pt gives 300 px; 10 pt gives 41.67, rounded to 42.
        return Math.round(pt * 300 * 1f / 72f);
    }
}
