/*
 * Element context that also supplies the cover whose containers and sizes are rendered.
 */
package com.minoto.productbase.book.widget;

import com.minoto.productbase.book.Cover;

public interface CoverHost extends ElementContext {
    Cover getCover();
}
