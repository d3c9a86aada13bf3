/*
 * Declares a single no-argument callback, onComplete, that returns nothing.
 */
package com.minoto.productbase.ui.model;

public interface Callback {

    void onComplete();

}
