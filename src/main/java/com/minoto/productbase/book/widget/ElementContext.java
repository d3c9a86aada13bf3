/*
 * Defines what an element renderer can ask of its page: render flags, zoom, the book holder and
 * spec, the click, index, action, text, photo, spine and delete listeners, and the lock state. The
 * container and cameo wrappers take an ElementContext and forward to it. Shown implementations
 * return null for listeners they do not offer, so callers must handle null.
 */
package com.minoto.productbase.book.widget;

import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.ui.model.Callback;
import com.minoto.productbase.ui.model.TextElementClickListener;
import com.minoto.productbase.ui.model.ViewClickListener;
import com.minoto.uilib.widget.element.ElementActionListener;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.OnDeleteElementListener;
import com.minoto.uilib.widget.element.OnElementClickListener;
import com.minoto.uilib.widget.element.PhotoElementListener;

public interface ElementContext {

    RenderFlags getState();

    double getZoom();

    ViewClickListener getViewClickListener();
    ElementIndexProvider getElementIndexProvider();
    ElementActionListener getElementActionListener();
    TextElementClickListener getTextElementClickListener();
    PhotoElementListener getPhotoElementListener();
    OnElementClickListener getElementClickListener();
    BaseBookHolder getHolder();
    AsSpec getSpec();

    Callback getSpineClickCallback();
    boolean isLocked();
    OnDeleteElementListener getDeleteElementListener();
}
