/*
 * Reads a product type's spec XML from its resource stream into the given spec through
 * SpecXmlReader; the success result from readSpec is not returned.
 */
package com.minoto.productbase.model.spec;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;

/**
 * 商品规格读取器
 */
public class SpecLoader {
    public void loadSpec(AsSpec spec, AsSpec defaultSpec, ProductType productType) {
        SpecXmlReader reader = new SpecXmlReader();
        SpecResourceSource source = new SpecResourceSource();
        reader.readSpec(spec, source.loadSpecResource(
                AppContext.getApplication(), productType));
    }
}
