/*
 * Contract for an effect used when a flip distance goes beyond its allowed minimum-to-maximum
 * range.
 */
package com.minoto.productbase.book.widget.preview.flip;

import android.graphics.Canvas;

public interface OverFlipEffect {
    float getOverFlip();

    boolean draw(Canvas canvas);

    void reset();

    float calculateOverFlip(float flipDistance, float minFlipDistance, float maxFlipDistance);
}
