/*
 * Declares a single no-argument update callback that implementers supply.
 */
package com.minoto.book.activity;

public interface Updatable {
    void update();
}
