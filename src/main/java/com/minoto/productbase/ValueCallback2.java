package com.minoto.productbase;

/**
 * Generic callback expecting a single object.
 */
public interface ValueCallback2<V>
{
   /**
    * Receives the single value the caller is waiting for.
    */
   void callback(V value);
}
