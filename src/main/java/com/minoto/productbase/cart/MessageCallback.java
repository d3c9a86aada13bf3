package com.minoto.productbase.cart;

/**
 * Outcome of adding to the cart: an id on success, otherwise the error.
 */
public interface MessageCallback
{
   void onMessage(String cartId);

   void onFailure(Throwable error);
}
