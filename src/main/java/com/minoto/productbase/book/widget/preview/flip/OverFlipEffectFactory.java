/*
 * Maps an OverFlipMode to its effect: RUBBER_BAND gets a rubber-band effect, and GLOW gets a glow
 * effect built from the given FlipView.
 */
package com.minoto.productbase.book.widget.preview.flip;

public class OverFlipEffectFactory {

    static OverFlipEffect create(FlipView val, OverFlipMode mode) {
        OverFlipEffect effect;
        switch (mode) {
            case RUBBER_BAND: {
                effect = new RubberBandOverFlipEffect();
                break;
            }
            case GLOW: {
                effect = new GlowOverFlipEffect(val);
                break;
            }
            // Any other mode yields null, so callers must handle having no effect.
            default:
                effect = null;
                break;
        }
        return effect;
    }
}
