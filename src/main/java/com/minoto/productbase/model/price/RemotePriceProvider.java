/*
 * Fetches a price synchronously through the network ProductPrice service and copies its fields
 * into a new PriceInfo.
 */
package com.minoto.productbase.model.price;

import com.minoto.network.service.ProductPrice;

import java.util.Map;

/**
 * 从网络获取商品价格信息
 */
public class RemotePriceProvider implements PriceProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    public PriceInfo fetch(Map<String, String> param, String product, String userId) {
        // Any exception from the request or the copy leaves result null, which follows the
        // provider contract of null on failure and makes the loader report failure.
        PriceInfo result = null;
        try {
            ProductPrice.Result data = new ProductPrice(param, product, userId).sync();
            result = new PriceInfo();
            result.promotion = data.promotion;
            result.originalPrice = data.originalPrice;
            result.promotionPrice = data.promotionPrice;
            result.isMemberPrice = data.isMemberPrice;
            result.memberPrice = data.memberPrice;
        } catch (Exception e) {
        }
        return result;
    }
}
