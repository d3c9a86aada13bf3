/*
 * Callback fired when an edit has been made.
 */
package com.minoto.book.activity;

public interface EditListener {
    void onEdited();
}
