/*
 * Relates a block's width and height linearly: height = width*scale + offset and width =
 * height*inverseScale + inverseOffset. invert is true when the scalar and offset given are the
 * width-to-height form.
 */
package com.minoto.productbase.book.model.layout;

public class LinearMap {

    public final float scale;
    public final float offset;
    public final float inverseScale;
    public final float inverseOffset;

    public LinearMap(float scale, float offset, boolean invert) {
        if(invert) {
            this.scale = scale;
            this.offset = offset;
            inverseScale = 1/scale;
            inverseOffset = -offset/scale;
        } else {
            inverseScale = scale;
            inverseOffset = offset;
            this.scale = 1/scale;
            this.offset = -offset/scale;
        }
    }

}
