/*
 * Parses each child of a discount element's discountItems child into a DiscountItem, keeping
 * document order.
 */
package com.minoto.productbase.model.price.discount;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * 折扣项列表
 */
public class DiscountItems {
    private List<DiscountItem> items;

    public List<DiscountItem> getItems() {
        return items;
    }

    public void load(Element discount) {
        List discountItems = discount.element("discountItems").elements();
        // Each load replaces the list, and before the first load getItems returns null.
        items = new ArrayList<DiscountItem>();
        for (Element item : (List<Element>)discountItems) {
            DiscountItem di = new DiscountItem();
            di.load(item);
            items.add(di);
        }
    }

}
