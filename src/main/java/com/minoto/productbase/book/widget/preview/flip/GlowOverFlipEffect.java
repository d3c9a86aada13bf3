package com.minoto.productbase.book.widget.preview.flip;

import android.graphics.Canvas;
import android.widget.EdgeEffect;

/**
 * Over-flip effect that keeps the pages at the first or last one and lights the edge the finger
 * pulls against: the left edge before the first page, the right edge after the last.
 */
public class GlowOverFlipEffect implements OverFlipEffect {
    private final FlipView flipView;
    private final EdgeEffect leftGlow;
    private final EdgeEffect rightGlow;
    private float overFlip;

    public GlowOverFlipEffect(FlipView flipView) {
        this.flipView = flipView;
        leftGlow = new EdgeEffect(flipView.getContext());
        rightGlow = new EdgeEffect(flipView.getContext());
    }

    /**
     * Called with the displayed distance plus the latest move. The part past the bound pulls that
     * edge's glow, as a fraction of a page, and is added to the over-flip; the bound itself is
     * returned, so the pages do not move.
     */
    @Override
    public float calculateOverFlip(float flipDistance, float minFlipDistance, float maxFlipDistance) {
        float bound = flipDistance < minFlipDistance ? minFlipDistance : maxFlipDistance;
        float delta = flipDistance - bound;
        overFlip += delta;
        float pull = Math.abs(delta) / FlipView.FLIP_DISTANCE_PER_PAGE;
        if (delta < 0) {
            leftGlow.onPull(pull);
        } else if (delta > 0) {
            rightGlow.onPull(pull);
        }
        return bound;
    }

    @Override
    public float getOverFlip() {
        return overFlip;
    }

    /**
     * Returns true while a glow is still fading, so the flip view draws again.
     */
    @Override
    public boolean draw(Canvas canvas) {
        int width = flipView.getWidth();
        int height = flipView.getHeight();
        boolean needsInvalidate = false;

        if (!leftGlow.isFinished()) {
            // EdgeEffect draws along the top edge; turning the canvas lays it on the left edge.
            int restore = canvas.save();
            canvas.rotate(270);
            canvas.translate(-height, 0);
            leftGlow.setSize(height, width);
            needsInvalidate = leftGlow.draw(canvas);
            canvas.restoreToCount(restore);
        }
        if (!rightGlow.isFinished()) {
            int restore = canvas.save();
            canvas.rotate(90);
            canvas.translate(0, -width);
            rightGlow.setSize(height, width);
            needsInvalidate |= rightGlow.draw(canvas);
            canvas.restoreToCount(restore);
        }
        return needsInvalidate;
    }

    @Override
    public void reset() {
        overFlip = 0;
        leftGlow.onRelease();
        rightGlow.onRelease();
    }
}
