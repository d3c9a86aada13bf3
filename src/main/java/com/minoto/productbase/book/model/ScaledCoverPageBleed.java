/*
 * Builds cover bleed from the "coverPageBleed" four-sided entry. The superclass first converts
 * millimetres to pixels at the spec DPI. Then, for products where ProductType.isSupportRemoteSpec
 * is true, each side is passed through DensityUtils.scaleByDpi with the same DPI.
 */
package com.minoto.productbase.book.model;

import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.utils.DensityUtils;

import java.util.Map;

public class ScaledCoverPageBleed extends PageBleed {

    public ScaledCoverPageBleed(AsSpec asSpec, Map<String, String> resolvedSpec) {
        // The cast assumes the entry is a UDLREntry; any other entry type throws
        // ClassCastException before the bleed is built.
        super((UDLREntry) asSpec.getParameterEntry("coverPageBleed", resolvedSpec),
                asSpec.getGlobal().getDpi());

        String project = resolvedSpec.get("product");
        int dpi = asSpec.getGlobal().getDpi();
        // The product id is taken from resolvedSpec's "product" key, and the extra scaling applies
        // only when that product supports remote specs.
        if (ProductType.isSupportRemoteSpec(project)) {
            top = DensityUtils.scaleByDpi(top, dpi);
            bottom = DensityUtils.scaleByDpi(bottom, dpi);
            left = DensityUtils.scaleByDpi(left, dpi);
            right = DensityUtils.scaleByDpi(right, dpi);
        }
    }
}
