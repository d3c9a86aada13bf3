/*
 * Builds a new params map for a product type: the product id under "product", which PriceLoader
 * reads as the product id, then client and option defaults from SpecDefaultsFiller.
 */
package com.minoto.productbase.model.spec;

import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;

import java.util.HashMap;

/**
 * 商品属性参数构建器
 */
public class SpecParamsBuilder {
    public HashMap<String, String> buildParams(ProductType productType, AsSpec currentSpec) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("product", productType.getId());

        // 补齐其他未提供的参数
        SpecDefaultsFiller defaultBuilder = new SpecDefaultsFiller();
        defaultBuilder.fillDefaults(currentSpec, params);
        return params;
    }
}
