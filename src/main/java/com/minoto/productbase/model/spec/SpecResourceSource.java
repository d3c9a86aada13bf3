/*
 * Gets a product type's spec stream from the product factory of the ProductBase singleton, using
 * the given context.
 */
package com.minoto.productbase.model.spec;

import android.content.Context;

import com.minoto.common.ProductType;
import com.minoto.productbase.ProductBase;
import com.minoto.resources.StreamSource;

/**
 * 商品规格数据源
 */
public class SpecResourceSource {
    StreamSource loadSpecResource(Context ctx, ProductType productType) {
        return ProductBase.getInstance().getProductFactory().create(ctx, productType);
    }
}
