/*
 * Callback that receives a chosen page index.
 */
package com.minoto.book.activity;

public interface SizePickListener {
    void setPageIndex(int pageIndex);
}
