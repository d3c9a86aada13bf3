/*
 * Pairs one Container with the enclosing ElementContext so a container's renderer can reach the
 * page's holder, spec, zoom, render flags and listeners. Apart from getContainer, isLocked and
 * getDeleteElementListener, each getter reads the wrapped context at call time and caches nothing,
 * so a context that swaps its listeners is seen at once. Unlike the cameo wrapper it has no
 * placeholder query, and render flags are exposed only as a whole through getState.
 */
package com.minoto.productbase.book.widget;

import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.ui.model.Callback;
import com.minoto.productbase.ui.model.TextElementClickListener;
import com.minoto.productbase.ui.model.ViewClickListener;
import com.minoto.uilib.widget.element.ElementActionListener;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.OnDeleteElementListener;
import com.minoto.uilib.widget.element.OnElementClickListener;
import com.minoto.uilib.widget.element.PhotoElementListener;

/**
 * Wraps a page context for one container. Every call is forwarded, including the spine click
 * callback. The exceptions are isLocked, which is always false, and getDeleteElementListener,
 * which is always null.
 */
public class ContainerElementContextImpl implements PageHost {
    /**
     * The wrapped context. Every forwarded call dereferences it, so it must not be null.
     */
    private ElementContext context;
    /**
     * Returned as given by getContainer and read nowhere else here.
     */
    private Container container;

    public ContainerElementContextImpl(ElementContext context, Container container) {
        this.context = context;
        this.container = container;
    }

    @Override
    public Container getContainer() {
        return container;
    }

    @Override
    public BaseBookHolder getHolder() {
        return context.getHolder();
    }

    @Override
    public AsSpec getSpec() {
        return context.getSpec();
    }

    @Override
    public double getZoom() {
        return context.getZoom();
    }

    @Override
    public RenderFlags getState() {
        return context.getState();
    }

    @Override
    public ViewClickListener getViewClickListener() {
        return context.getViewClickListener();
    }

    @Override
    public ElementIndexProvider getElementIndexProvider() {
        return context.getElementIndexProvider();
    }

    @Override
    public ElementActionListener getElementActionListener() {
        return context.getElementActionListener();
    }

    @Override
    public TextElementClickListener getTextElementClickListener() {
        return context.getTextElementClickListener();
    }

    @Override
    public PhotoElementListener getPhotoElementListener() {
        return context.getPhotoElementListener();
    }

    @Override
    public OnElementClickListener getElementClickListener() {
        return context.getElementClickListener();
    }

    /**
     * Forwarded, so a spine container uses the page's spine click callback when the page has one.
     */
    @Override
    public Callback getSpineClickCallback() {
        return context.getSpineClickCallback();
    }


    @Override
    public boolean isLocked() {
        // Constant false whatever the wrapped context reports, so a locked page does not lock the
        // container through this wrapper.
        return false;
    }

    @Override
    public OnDeleteElementListener getDeleteElementListener() {
        return null;
    }
}
