package com.minoto.productbase.book.widget;

import com.minoto.common.project.element.TextElement;
import com.minoto.productbase.ui.model.TextElementClickListener;

/**
 * Exposes one text element, with the wrapped context's zoom as its scale and its text element click
 * listener as the click handler.
 */
public class TextElementContextImpl implements TextElementSource {

    private ElementContext context;
    private TextElement textElement;

    public TextElementContextImpl(ElementContext context, TextElement textElement) {
        this.context = context;
        this.textElement = textElement;
    }

    @Override
    public TextElement getElement() {
        return this.textElement;
    }

    @Override
    public double getScale() {
        return context.getZoom();
    }

    @Override
    public TextElementClickListener getClickHandler() {
        return context.getTextElementClickListener();
    }

    /**
     * Both flags are read from getState() on every call, so the wrapped context must return a
     * non-null state.
     */
    @Override
    public boolean isHideEmpty() {
        return context.getState().hideEmpty;
    }

    @Override
    public boolean isShown() {
        return context.getState().showText;
    }
}
