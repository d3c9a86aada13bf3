package com.minoto.productbase;

/**
 * Generic callback expecting a single object.
 */
public interface SingleValueCallback<V>
{
   /**
    * Receives the single value the caller is waiting for.
    */
   void callback(V value);
}
