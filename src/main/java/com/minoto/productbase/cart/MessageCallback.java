package com.minoto.productbase.cart;

/**
 * Outcome of adding to the cart: the project guid on success, otherwise the error.
 */
public interface MessageCallback
{
   void onMessage(String projectGuid);

   void onFailure(Throwable error);
}
