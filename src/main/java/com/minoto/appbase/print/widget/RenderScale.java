/*
 * Scale factors and the asset they map onto a rendered page.
 */
package com.minoto.appbase.print.widget;

import com.minoto.common.spec.variable.RenderAssetEntry;

public interface RenderScale {

    double getScaleX();

    double getScaleY();

    RenderAssetEntry getAsset();
}
