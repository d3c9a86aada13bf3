package com.minoto.productbase.model.price;

import java.util.Map;

/**
 * 提供商品价格
 */
public interface PriceProvider {
    /**
     * 获取商品的价格
     * @param param 参数集合
     * @param product 商品ID
     * @return 包含价格信息的对象，获取失败时返回null
     */
    PriceInfo fetch(Map<String, String> param, String product, String userId);
}
