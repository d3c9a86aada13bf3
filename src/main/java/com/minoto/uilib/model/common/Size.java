/*
 * Immutable width and height pair whose equality compares both doubles with ==.
 */
package com.minoto.uilib.model.common;

public class Size {

    /**
     * Width
     */
    private final double width;

    /**
     * Height
     */
    private final double height;


    public Size(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return this.width;
    }

    public double getHeight() {
        return this.height;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }
        if (o instanceof Size) {
            Size size = (Size) o;
            // Using == makes 0.0 equal to -0.0 and makes NaN unequal to anything, so a Size
            // holding NaN equals only itself through the identity check above.
            return this.width == size.width && this.height == size.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 0.0 and -0.0 are equal under equals, so both hash as 0.0.
        long w = Double.doubleToLongBits(this.width == 0.0 ? 0.0 : this.width);
        long h = Double.doubleToLongBits(this.height == 0.0 ? 0.0 : this.height);
        // Folds each value's 64 bits into 32 as Double.hashCode does and weights width by 31.
        return 31 * (int) (w ^ (w >>> 32)) + (int) (h ^ (h >>> 32));
    }

    @Override
    public String toString() {
        // For example new Size(3, 4) prints 3.0x4.0.
        return width + "x" + height;
    }


}
