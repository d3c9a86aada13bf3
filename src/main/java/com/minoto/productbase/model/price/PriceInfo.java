/*
 * Holds one price result, with flags for promotion and member pricing, and turns each stored
 * amount into display text through a PriceFormatter owned by the instance.
 */
package com.minoto.productbase.model.price;

import com.minoto.productbase.model.PriceFormatter;

/**
 * 商品的价格信息
 */
public class PriceInfo {
    /**
     * 是否促销
     */
    public boolean promotion;

    /**
     * 原始价格
     */
    public double originalPrice;

    /**
     * 促销价格
     */
    public double promotionPrice;

    /**
     * 是否会员价
     */
    public boolean isMemberPrice;

    /**
     * 会员价格
     */
    public double memberPrice;

    /**
     * 价格格式化器
     */
    private PriceFormatter formatter = new PriceFormatter();

    /**
     * 获取原始价格的显示文字
     * @return 原始价格的显示文字
     */
    public String getOriginalPriceText() {
        return formatter.formatPrice(originalPrice);
    }

    /**
     * 获取促销价格的显示文字
     * @return 促销价格的显示文字，非促销商品返回空文字
     */
    public String getPromotionPriceText() {
        // The promotion amount only counts when the promotion flag is set; otherwise the empty
        // string is returned without formatting, so callers can hide the field.
        if (!promotion) {
            return "";
        }
        return formatter.formatPrice(promotionPrice);
    }

    /**
     * 获取会员价格的显示文字
     * @return 会员价格的显示文字，非会员价商品返回空文字
     */
    public String getMemberPriceText() {
        if (!isMemberPrice) {
            return "";
        }
        return formatter.formatPrice(memberPrice);
    }
}
