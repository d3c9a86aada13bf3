/*
 * Opens the product screen for a cart item. The item's hash is resolved to a product type, and the
 * app's ScreenProvider is asked for a launch config. Its activity is then started with the item id
 * and the cart id. Nothing happens when the item is null, the type is unknown, no config or
 * activity class exists, or the sort order is 2.
 */
package com.minoto.productbase.cart;

import android.app.Activity;
import android.content.Intent;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.ui.ProductLaunchConfig;
import com.minoto.uilib.model.common.ProductLaunchParams;

/**
 * Opens the product screen for a cart item.
 */
public class CartItemOpener
{
    public static void openProduct(ASProjectEntity cartItem, String cartId)
    {
        if (cartItem == null)
        {
            return;
        }

        // An unrecognised hash gives a null type, and the method stops.
        ProductType productType = ProductType.transformType(cartItem.getHash());
        if (productType == null)
        {
            return;
        }

        ProductBase.ScreenProvider screenProvider = ProductBase.getInstance().getScreenProvider();
        ProductLaunchConfig launchConfig = screenProvider.getScreen(productType);
        if(launchConfig == null) 
        {
           return;
        }
        
        // The current activity serves both to build the intent and to start it.
        Activity activity = AppContext.getActivity();
        Class<?> activityClass = launchConfig.getActivityClass();
        
        // Items whose sort order is 2 are not opened, even when an activity class exists.
        if (activityClass != null && cartItem.getSortOrder().intValue() != 2)
        {
            ProductLaunchParams launchParams = new ProductLaunchParams(productType, cartItem.getId());
            Intent intent = launchParams.createIntent(activity, activityClass);
            intent.putExtra("INTENT_EXTRA_CART_ID", cartId);
            activity.startActivity(intent);
        }
    }
}
