/*
 * Display price built from cart entries: an amount, its currency and a string formatted by
 * PriceFormatter. Both totals use the member unit price for entries whose price type is 1. A group
 * counts as bulk when it has more than one entry or a non-editable quantity.
 */
package com.minoto.appbase.common.order.model;

import com.minoto.network.service.GetShoppingCart;
import com.minoto.network.service.Money;
import com.minoto.productbase.model.PriceFormatter;

import java.io.Serializable;
import java.util.List;

public class Price implements Serializable {
    private static final long serialVersionUID = -390032412261666034L;

    public String currency;
    public String priceStr;
    public double price;

    private Price() {
    }

    public static Price newPrice(Money money) {
        Price price = new Price();
        price.priceStr = PriceFormatter.newInstance().formatPrice(money.amount);
        price.price = money.amount;
        price.currency = money.currency;
        return price;
    }

    /**
     * Sums unit prices, and quantities count only for bulk groups. One editable entry at 10 with
     * quantity 3 gives 10, while entries at 10 × 2 and 5 × 1 give 25. The currency is taken from
     * the last entry.
     */
    public static Price originalPrice(List<GetShoppingCart.CartItem> itemList) {
        boolean isBulkSale = existSubItem(itemList);

        double price = 0;
        String currency = "";

        for (GetShoppingCart.CartItem item : itemList) {
            Money itemPrice = isMemberPrice(item) ? item.applyUnitPrice : item.unitPrice;
            double priceBase = itemPrice.amount * (isBulkSale ? item.quantity : 1);
            price += priceBase;
            currency = itemPrice.currency;
        }

        Price item = new Price();
        item.priceStr = PriceFormatter.newInstance().formatPrice(price);
        item.price = price;
        item.currency = currency;
        return item;
    }

    /**
     * price holds the summed total, but priceStr shows that total divided by the total quantity
     * unless the group is bulk. One editable entry totalling 30 for quantity 3 shows 10 while
     * price stays 30.
     */
    public static Price salePrice(List<GetShoppingCart.CartItem> itemsSet) {
        double price = 0;

        String currency = "";
        int totalQuantity = 0;

        for (GetShoppingCart.CartItem item : itemsSet) {
            if (Price.isMemberPrice(item)) {
                price += item.applyUnitPrice.amount * item.quantity;
                currency = item.applyUnitPrice.currency;
            } else {
                price +=item.totalPrice.amount;
                currency = item.totalPrice.currency;
            }

            totalQuantity += item.quantity;
        }

        boolean isBulkSale = existSubItem(itemsSet);
        int quantity = (isBulkSale ? 1 : totalQuantity);
        double discountPrice = price / quantity;

        Price item = new Price();
        item.priceStr = PriceFormatter.newInstance().formatPrice(discountPrice);
        item.price = price;
        item.currency = currency;
        return item;
    }

    public static boolean isMemberPrice(GetShoppingCart.CartItem item) {
        return item.applyUnitPriceType == 1;
    }

    /**
     * Also true for an empty list.
     */
    public static boolean isAllMemberPrice(List<GetShoppingCart.CartItem> itemList) {
        for (GetShoppingCart.CartItem item : itemList) {
            if (!isMemberPrice(item)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the first entry, so the list must not be empty.
     */
    static boolean existSubItem(List<GetShoppingCart.CartItem> itemsSet) {
        return itemsSet.size() > 1 || !itemsSet.get(0).canEditQuality;
    }

    public static String format(double price, String currency) {
        return PriceFormatter.newInstance().formatPriceWithCode(price, currency);
    }
}
