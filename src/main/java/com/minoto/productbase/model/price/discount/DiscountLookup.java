/*
 * Contract for finding a DiscountItem from a first-part and a second-part string.
 */
package com.minoto.productbase.model.price.discount;

/**
 * 查找折扣项
 */
public interface DiscountLookup {
    DiscountItem find(String firstPart, String secondPart);
}
