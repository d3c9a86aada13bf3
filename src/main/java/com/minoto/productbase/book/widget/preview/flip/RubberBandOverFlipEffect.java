/*
 * Turns a flip distance outside the min–max range into a damped, clamped position near the crossed
 * bound. The raw excess builds up in offset between calls until reset, and getOverFlip reports
 * that undamped offset. The effect draws nothing.
 */
package com.minoto.productbase.book.widget.preview.flip;

import android.graphics.Canvas;

public class RubberBandOverFlipEffect implements OverFlipEffect {
    private float offset;
    private float overFlip;

    @Override
    public float calculateOverFlip(float flipDistance, float minFlipDistance, float maxFlipDistance) {
        // The excess past the crossed bound, less the last damped value, is added to offset; e.g.
        // min 0, max 100 and distance -10 with nothing built up adds -10.
        float newOverFlip = (flipDistance < minFlipDistance ? flipDistance - minFlipDistance : flipDistance - maxFlipDistance) - overFlip;
        // dampen the accumulated offset and clamp the result to +/-70
        float signum = Math.signum(offset += newOverFlip);
        float newOverFlipTemp = (float) (Math.pow(Math.abs(offset), 0.85f) * signum);
        overFlip = newOverFlipTemp;
        if (newOverFlipTemp < 0) {
            overFlip = Math.max(-70, newOverFlipTemp);
        } else {
            overFlip = Math.min(70, newOverFlipTemp);
        }
        // Offset -10 damps to about -7.08 (10^0.85); a negative result is placed from min and a
        // positive one from max, so -7.08 + 0 is returned here.
        return overFlip + (overFlip < 0.0f ? minFlipDistance : maxFlipDistance);
    }

    @Override
    public void reset() {
        overFlip = offset = 0.0f;
    }

    @Override
    public float getOverFlip() {
        return offset;
    }

    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }
}
