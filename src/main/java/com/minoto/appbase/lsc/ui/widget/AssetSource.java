/*
 * Supplies a render asset and the scale at which to draw it.
 */
package com.minoto.appbase.lsc.ui.widget;

import com.minoto.common.spec.variable.RenderAssetEntry;

public interface AssetSource {
    double getScale();
    RenderAssetEntry getAsset();
}
