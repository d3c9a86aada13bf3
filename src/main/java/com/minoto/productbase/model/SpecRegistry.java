package com.minoto.productbase.model;

import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.spec.SpecCache;

/**
 * Entry point of the product spec for code outside the spec package: the spec of a product type
 * as SpecCache loads and keeps it.
 */
public final class SpecRegistry {

    private SpecRegistry() {
    }

    public static AsSpec getSpec(ProductType productType) {
        return SpecCache.getSpec(productType);
    }
}
