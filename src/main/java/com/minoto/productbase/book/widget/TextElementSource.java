/*
 * Supplies TextElementBinder with a text element, its click handler, its pixel scale and its
 * hide-empty and shown flags.
 */
package com.minoto.productbase.book.widget;

import com.minoto.common.project.element.TextElement;
import com.minoto.productbase.ui.model.TextElementClickListener;

public interface TextElementSource {
    TextElement getElement();

    TextElementClickListener getClickHandler();

    double getScale();

    boolean isHideEmpty();

    boolean isShown();
}
