/*
 * Static entry point for the cart screen to add an item to the shopping cart, passing the request
 * and observer on to ShoppingCartRequests.
 */
package com.minoto.uilib.model.api;

import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.uilib.model.order.ShoppingCartRequests;

import io.reactivex.Observer;

/**
 * Cart calls of the cart screen.
 */
public final class CartApi {

    /**
     * Private, so the class offers only its static calls.
     */
    private CartApi() {
    }

    /**
     * As ShoppingCartRequests.addItem.
     */
    public static void addShoppingCartItem(AddShoppingCartItem.RequestData request, Observer<GetShoppingCart.Result> observer) {
        ShoppingCartRequests.addItem(request, observer);
    }
}
