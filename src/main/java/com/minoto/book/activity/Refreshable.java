/*
 * Declares a single no-argument refresh callback that implementers supply.
 */
package com.minoto.book.activity;

public interface Refreshable {
    void refresh();
}
