/*
 * Builds the price choices shown for LSC cards: one option per photo count, each with fixed label
 * and description text plus the original and promotional price strings. listFromPrice always
 * yields four options in the order 1, 2, 5, 10 photos, with prices taken from the server result or
 * left empty.
 */
package com.minoto.appbase.lsc.model;

import com.minoto.network.service.ProductPrice;

import java.util.ArrayList;

public class LscPriceOption {
    public String getTitle() {
        // For count 5 this gives "5 Photos (10 cards made from 5 photos)".
        return label + " (" + description + ")";
    }

    public static LscPriceOption create(int count, String originalPrice, String promotionPrice) {
        switch (count) {
            case 10:
                return new LscPriceOption(10, "10 Photos", "10 cards made from 10 photos", originalPrice, promotionPrice);
            case 5:
                return new LscPriceOption(5, "5 Photos", "10 cards made from 5 photos", originalPrice, promotionPrice);
            case 2:
                return new LscPriceOption(2, "2 Photos", "10 cards made from 2 photos", originalPrice, promotionPrice);
            case 1:
                return new LscPriceOption(1, "1 Photo", "10 cards made from 1 photo", originalPrice, promotionPrice);
            // Any count other than 10, 5, 2 or 1 falls back to count 0 with generic text, so the
            // given count is not kept.
            default:
                return new LscPriceOption(0, "Photo", "10 cards made from photo", originalPrice, promotionPrice);
        }
    }

    public final String label;
    public final String description;
    public final int count;
    /**
     * The prices stay mutable, unlike label, description and count.
     */
    public String originalPrice;
    public String promotionPrice;


    private LscPriceOption(int num, String lbl, String desc, String originalPrice, String promotionPrice) {
        label = lbl;
        description = desc;
        count = num;
        this.originalPrice = originalPrice;
        this.promotionPrice = promotionPrice;
    }

    public static ArrayList<LscPriceOption> listFromPrice(ProductPrice.Result price) {
        ArrayList<LscPriceOption> retval = new ArrayList<>();
        // Without a price result all four options still appear, with empty price strings.
        if (price == null) {
            retval.add(LscPriceOption.create(1, "", ""));
            retval.add(LscPriceOption.create(2, "", ""));
            retval.add(LscPriceOption.create(5, "", ""));
            retval.add(LscPriceOption.create(10, "", ""));
            return retval;
        }
        if (price.promotion) {
            retval.add(LscPriceOption.create(1, price.originalPriceWithCurrency, price.promotionPriceWithCurrency));
            retval.add(LscPriceOption.create(2, price.originalPriceWithCurrency, price.promotionPriceWithCurrency));
            retval.add(LscPriceOption.create(5, price.originalPriceWithCurrency, price.promotionPriceWithCurrency));
            retval.add(LscPriceOption.create(10, price.originalPriceWithCurrency, price.promotionPriceWithCurrency));
        } else {
            retval.add(LscPriceOption.create(1, price.originalPriceWithCurrency, ""));
            retval.add(LscPriceOption.create(2, price.originalPriceWithCurrency, ""));
            retval.add(LscPriceOption.create(5, price.originalPriceWithCurrency, ""));
            retval.add(LscPriceOption.create(10, price.originalPriceWithCurrency, ""));
        }
        return retval;
    }
}
