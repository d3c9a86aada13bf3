/*
 * Supplies thumbnails, launch screens and display prices by passing each request to the category
 * type, the launch registry or the size-selection context. Prices are then adjusted by product
 * type: matrix blocks always show fixed strings, and the gift pack's discounted price is looked up
 * as the 8X8 size.
 */
package com.minoto.photobooks.bridge;

import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.SelectSizeContext;
import com.minoto.appbase.common.model.ZnoCategoryType;
import com.minoto.common.ProductType;
import com.minoto.photobooks.ProductLaunchRegistry;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.ui.ProductLaunchConfig;
import com.minoto.uilib.model.common.UIProduct;

public class ProductViewProvider implements AppRouter.ProductInfoProvider, ProductBase.ScreenProvider {

    @Override
    public int getThumbnailRes(ZnoCategoryType type) {
        return type.getThumbnailRes();
    }


    @Override
    public ProductLaunchConfig getScreen(ProductType productType) {
        return ProductLaunchRegistry.buildProductConfig(productType);
    }

    @Override
    public String getPrice(SelectSizeContext context, UIProduct product) {
        String price = context.getPrice(product);
        // A matrix block always shows "$50", whatever the context returned.
        if (ProductType.MATRIX_BLOCK == product.productType) {
            price = "$50";
        }
        return price;
    }

    @Override
    public String getDiscountedPrice(SelectSizeContext context, UIProduct product) {
        String price = context.getDiscountedPrice(product);

        // override the price for matrix block
        if (ProductType.MATRIX_BLOCK == product.productType) {
                price = "$30";
        }

        // only for lbb-gift pack, using the 8X8 price
        if (ProductType.LBB_GIFT_PACK == product.productType){
            // The two type checks cannot both match, so this lookup is the only price source for a
            // gift pack and never meets the matrix override.
            price = context.getDiscountedPriceForSize(product.webProductCode, "8X8");
        }
        return price;
    }



}
