/*
 * Pairs one CameoElement with an ElementContext so a cameo renderer can reach the page's holder,
 * spec, zoom, render flags and listeners. The forwarded getters read the wrapped context at call
 * time and cache nothing, so changes there show through at once. isPlaceholder reads the
 * placeholder flag from the wrapped context's render flags.
 */
package com.minoto.productbase.book.widget;

import com.minoto.common.project.element.CameoElement;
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

/**
 * Wraps a page context for one cameo element. Most calls go through to the wrapped context, but
 * getSpineClickCallback and getDeleteElementListener are always null and isLocked is always false,
 * whatever the wrapped context returns.
 */
public class CameoElementContextImpl implements CameoHost {

    /**
     * The wrapped context. Every forwarded call dereferences it, so it must not be null.
     */
    private ElementContext context;
    /**
     * Returned as given by getCameoElement and read nowhere else here.
     */
    private CameoElement cameoElement;

    public CameoElementContextImpl(ElementContext context, CameoElement cameoElement) {
        this.context = context;
        this.cameoElement = cameoElement;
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

    @Override
    public CameoElement getCameoElement() {
        return cameoElement;
    }

    @Override
    public boolean isPlaceholder() {
        // The wrapped context's getState must return non-null, or this throws NullPointerException
        // before the flag is read.
        return context.getState().placeholder;
    }

    /**
     * Not forwarded, unlike ContainerElementContextImpl, so a cameo gets no spine click
     * callback.
     */
    @Override
    public Callback getSpineClickCallback() {
        return null;
    }


    @Override
    public boolean isLocked() {
        // Constant false whatever the wrapped context reports, so a locked page does not lock the
        // cameo through this wrapper.
        return false;
    }

    @Override
    public OnDeleteElementListener getDeleteElementListener() {
        return null;
    }
}
