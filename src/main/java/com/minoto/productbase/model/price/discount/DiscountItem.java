/*
 * Holds one discount entry read from XML attributes: a key, an original price and an optional sale
 * price.
 */
package com.minoto.productbase.model.price.discount;

import android.text.TextUtils;

import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

/**
 * 折扣项
 */
public class DiscountItem {
    private String key;
    private double originalPrice;
    private double salePrice;
    private String[] keyParts;
    private boolean hasSalePrice;

    public void load(Element discountContainer) {
        this.key = discountContainer.attributeValue("key");
        this.originalPrice = SafeParser.parseDoubleOrDefault(discountContainer.attributeValue("originalPrice"), 0);
        String p = discountContainer.attributeValue("salePrice");
        // An empty or absent salePrice attribute marks the item as not on sale, and salePrice is
        // then parsed with a fallback of 0. isOnSale reports this flag, not whether the price is
        // nonzero.
        hasSalePrice = !TextUtils.isEmpty(p);
        this.salePrice = SafeParser.parseDoubleOrDefault(p, 0);
    }

    public String getKey() {
        return key;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public double getSalePrice() {
        return salePrice;
    }

    /**
     * The key is split on '-' once and the parts are cached; for example, "x-y" gives first part
     * "x" and second part "y".
     */
    public String getFirstPart() {
        if (keyParts == null) {
            keyParts = key.split("-");
        }
        return keyParts[0];
    }

    public String getSecondPart() {
        if (keyParts == null) {
            keyParts = key.split("-");
        }
        return keyParts[1];
    }

    public boolean isOnSale() {
        return hasSalePrice;
    }
}
