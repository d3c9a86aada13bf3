/*
 * Reads the discount child of a container element and passes its parsing to the DiscountItems
 * instance created with this object.
 */
package com.minoto.productbase.model.price.discount;

import org.dom4j.Element;

/**
 * 折扣信息
 */
public class ProductDiscount {
    private DiscountItems discounts = new DiscountItems();

    public void load(Element discountContainer) {
        Element discount = discountContainer.element("discount");
        discounts.load(discount);
    }

    public DiscountItems getDiscounts() {
        return discounts;
    }
}
