package com.minoto.productbase.book.widget;

import com.minoto.common.project.element.StickerElement;
import com.minoto.uilib.widget.element.ElementActionListener;

/**
 * Exposes one sticker. Scale is the wrapped context's zoom, and element actions come from its element
 * action listener. Both are read on each call, and the listener is null when the wrapped context
 * has none.
 */
public class StickerElementContextImpl implements StickerSource {

    private ElementContext context;
    private StickerElement sticker;

    public StickerElementContextImpl(ElementContext context, StickerElement sticker) {
        this.context = context;
        this.sticker = sticker;
    }

    @Override
    public StickerElement getSticker() {
        return this.sticker;
    }

    @Override
    public double getScale() {
        return context.getZoom();
    }

    @Override
    public ElementActionListener getElementActionListener() {
        return context.getElementActionListener();
    }

}
