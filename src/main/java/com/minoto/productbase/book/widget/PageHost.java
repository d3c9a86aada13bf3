package com.minoto.productbase.book.widget;

import com.minoto.productbase.book.Container;

/**
 * Supplies the container whose elements a page renders, plus the shared element context.
 */
public interface PageHost extends ElementContext {
    Container getContainer();
}
