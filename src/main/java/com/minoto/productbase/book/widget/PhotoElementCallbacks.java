/*
 * Adapts an element context and one photo element to the ElementHost interface that photo element
 * views use. Each getter reads the host at call time, so later changes to the host's state or
 * listeners are seen on the next call. Zoom becomes the ratio, the edit, select, read-only and
 * delete flags come from the host's state, and every listener is passed through from the host.
 */
package com.minoto.productbase.book.widget;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.uilib.widget.element.ElementActionListener;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.OnDeleteElementListener;
import com.minoto.uilib.widget.element.OnElementClickListener;
import com.minoto.uilib.widget.element.OnElementValueChangedListener;
import com.minoto.uilib.widget.element.PhotoElementListener;

public class PhotoElementCallbacks implements ElementHost {

    private ElementContext host;
    private PhotoElement element;

    public PhotoElementCallbacks(ElementContext host, PhotoElement element) {
        this.host = host;
        this.element = element;
    }

    /**
     * The model for the element to be rendered.
     */
    @Override
    public PhotoElement getElement() {
        return this.element;
    }

    @Override
    public double getRatio() {
        // The host's zoom is used directly as the scale ratio.
        return host.getZoom();
    }

    /**
     * should the view be editable by user
     */
    @Override
    public boolean isEditable(){
        return host.getState().editable;
    }


    /**
     * should the view be selectable by user
     */
    @Override
    public boolean isSelectable() {
        return host.getState().selectable;
    }

    /**
     * should the view be in read only state
     */
    @Override
    public boolean isReadOnly() {
        return host.getState().readOnly;
    }


    @Override
    public boolean isDeletable() {
        return host.getState().deletable;
    }

    @Override
    public boolean isDeleteVisible() {
        // Whether the delete control shows follows the host's lock flag, not the deletable state.
        return host.isLocked();
    }

    @Override
    public ElementIndexProvider getDragSource() {
        return host.getElementIndexProvider();
    }

    @Override
    public OnElementValueChangedListener getValueListener() {
        // Returns null when autoUpdate is off, so value changes go unreported. When it is on, each
        // change triggers a full holder update whatever element changed.
        return host.getState().autoUpdate ? (OnElementValueChangedListener) element -> onElementChanged(element):null;
    }

    private void onElementChanged(BaseElement element) {
        host.getHolder().update();
    }


    @Override
    public ElementActionListener getActionListener() {
        return host.getElementActionListener();
    }

    @Override
    public PhotoElementListener getOperationListener() {
        return host.getPhotoElementListener();
    }

    @Override
    public OnElementClickListener getClickListener() {
        return  host.getElementClickListener();
    }

    @Override
    public OnDeleteElementListener getDeleteListener() {
        return host.getDeleteElementListener();
    }
}
