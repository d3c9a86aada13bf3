/*
 * Handles message results: a message opens the cart screen from the current activity, while a
 * failure shows an order-error dialog with the throwable's message.
 */
package com.minoto.productbase.model;

import android.content.Intent;

import com.minoto.common.AppContext;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.cart.MessageCallback;
import com.minoto.productbase.cart.OrderErrorDialog;

public class AppCallback implements MessageCallback {
    @Override
    public void onMessage(String message) {
        Intent cart = ProductBase.getInstance().getCartNavigator().createCartIntent(AppContext.getActivity(), true);
        AppContext.getActivity().startActivity(cart);
    }

    @Override
    public void onFailure(Throwable t) {
        // A null throwable shows an empty message, while a throwable without a message passes null
        // to the dialog.
        String message = "";
        if (t != null) {
            message = t.getMessage();
        }
        OrderErrorDialog.show(AppContext.getActivity(), message);
    }
}
