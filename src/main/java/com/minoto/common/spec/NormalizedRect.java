/*
 * Mutable rectangle edges, filled by CropCalculator as fractions of image size.
 */
package com.minoto.common.spec;

public final class NormalizedRect {
    public double left;
    public double top;
    public double right;
    public double bottom;
}
