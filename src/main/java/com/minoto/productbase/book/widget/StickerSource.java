/*
 * Supplies a sticker element, its scale and the listener for element actions.
 */
package com.minoto.productbase.book.widget;

import com.minoto.common.project.element.StickerElement;
import com.minoto.uilib.widget.element.ElementActionListener;

public interface StickerSource {

    StickerElement getSticker();
    double getScale();
    ElementActionListener getElementActionListener();

}
