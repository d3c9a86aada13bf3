package com.minoto.productbase.book.widget;

import com.minoto.productbase.book.Page;

/**
 * An element context that also supplies the page being drawn.
 */
public interface BookPageHost extends ElementContext {

    /**
     * Gets the page model to be rendered.
     * @return the page model
     */
    Page getPage();
}
