package com.minoto.appbase.common;

import android.text.TextUtils;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.FileIo;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.productbase.model.price.discount.DiscountItem;
import com.minoto.productbase.model.price.discount.ProductDiscount;
import com.minoto.productbase.model.price.discount.DiscountLookup;
import com.minoto.uilib.model.common.UIProduct;

import org.dom4j.DocumentHelper;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The size prices of the products, read once from the downloaded discount file (UrlBuilder). Each
 * item's key is "webProductCode-sizeId". Products show their lowest original price ("From ...")
 * and their lowest sale price; a product with discount sizes only counts those sizes. Without a
 * file (not downloaded yet) there are no prices.
 */
public class SelectSizeContext implements DiscountLookup {

    private final List<DiscountItem> items;
    private final PriceFormatter priceFormatter = new PriceFormatter();

    public SelectSizeContext() {
        items = load(new File(new UrlBuilder().getDestination()));
    }

    private static List<DiscountItem> load(File file) {
        if (!file.exists()) {
            return Collections.emptyList();
        }
        try {
            ProductDiscount discount = new ProductDiscount();
            discount.load(DocumentHelper.parseText(FileIo.readText(file)).getRootElement());
            return discount.getDiscounts().getItems();
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return Collections.emptyList();
        }
    }

    @Override
    public DiscountItem find(String productCode, String sizeId) {
        for (DiscountItem item : items) {
            if (TextUtils.equals(item.getFirstPart(), productCode) && TextUtils.equals(item.getSecondPart(), sizeId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The lowest original price of the product's sizes, formatted; null when there is none.
     */
    public String getPrice(UIProduct product) {
        DiscountItem lowest = null;
        for (DiscountItem item : items) {
            if (counts(item, product) && (lowest == null || item.getOriginalPrice() < lowest.getOriginalPrice())) {
                lowest = item;
            }
        }
        return lowest == null ? null : priceFormatter.formatPrice(lowest.getOriginalPrice());
    }

    /**
     * The lowest sale price of the product's sizes on sale, formatted; null when none is on sale.
     */
    public String getDiscountedPrice(UIProduct product) {
        DiscountItem lowest = null;
        for (DiscountItem item : items) {
            if (item.isOnSale() && counts(item, product) && (lowest == null || item.getSalePrice() < lowest.getSalePrice())) {
                lowest = item;
            }
        }
        return lowest == null ? null : priceFormatter.formatPrice(lowest.getSalePrice());
    }

    /**
     * The sale price of one size of a product, formatted; null when that size is not on sale.
     */
    public String getDiscountedPriceForSize(String productCode, String sizeId) {
        DiscountItem item = find(productCode, sizeId);
        return item == null || !item.isOnSale() ? null : priceFormatter.formatPrice(item.getSalePrice());
    }

    private static boolean counts(DiscountItem item, UIProduct product) {
        if (!TextUtils.equals(item.getFirstPart(), product.webProductCode)) {
            return false;
        }
        return product.discountSizes == null || product.discountSizes.isEmpty()
                || product.discountSizes.contains(item.getSecondPart());
    }
}
