/*
 * Describes a scaled render asset and derives its on-screen offset by multiplying the asset's left
 * and top padding by its scale.
 */
package com.minoto.matrix.widget;

import com.minoto.common.spec.variable.RenderAssetEntry;

public interface AssetSource {

    double getScale();

    RenderAssetEntry getAsset();

    double getOffsetX();

    double getOffsetY();

    abstract class BaseAssetSource implements AssetSource {
        @Override
        public double getOffsetX() {
            // Scale 0.5 with paddingLeft 40 gives an offset of 20.
            return getScale() * getAsset().paddingLeft();
        }

        @Override
        public double getOffsetY() {
            return getScale() * getAsset().paddingTop();
        }
    }
}
