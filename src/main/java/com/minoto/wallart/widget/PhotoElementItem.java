/*
 * Element host that presents one photo element with settings drawn from a WidgetContext. The
 * context supplies the display scale, the permission flags from its display options, and the click
 * and photo listeners. Only when the options ask for updates on value change does an edit trigger
 * a holder update.
 */
package com.minoto.wallart.widget;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.uilib.widget.element.ElementActionListener;
import com.minoto.uilib.widget.element.ElementHostAdapter;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.OnElementClickListener;
import com.minoto.uilib.widget.element.OnElementValueChangedListener;
import com.minoto.uilib.widget.element.PhotoElementListener;

public class PhotoElementItem extends ElementHostAdapter {

    private WidgetContext context;
    private PhotoElement photo;

    public PhotoElementItem(WidgetContext context, PhotoElement photo) {
        this.context = context;
        this.photo = photo;
    }

    @Override
    public PhotoElement getElement() {
        return photo;
    }

    @Override
    public double getRatio() {
        return context.getScale();
    }

    @Override
    public boolean isEditable() {
        // Each flag getter asks the context for options again, and BaseWidgetContext builds a
        // fresh options object on every call.
        return context.getOptions().editable;
    }

    @Override
    public boolean isSelectable() {
        return context.getOptions().selectable;
    }

    @Override
    public boolean isDeletable() {
        return context.getOptions().deletable;
    }

    @Override
    public OnElementValueChangedListener getValueListener() {
        if(context.getOptions().updateOnValueChange) {
            // Any changed value makes the holder update; the changed element itself is not used.
            return element -> {
                    this.onElementUpdated(element);
            };
        } else {
            return super.getValueListener();
        }
    }

    private void onElementUpdated(BaseElement element) {
        context.getHolder().update();
    }

    @Override
    public PhotoElementListener getOperationListener() {
        return context.getPhotoElementListener();
    }

    @Override
    public boolean isReadOnly() {
        return context.getOptions().readOnly;
    }

    @Override
    public OnElementClickListener getClickListener() {
        return context.getElementClickListener();
    }

    @Override
    public ElementIndexProvider getDragSource() {
        // No drag source or action listener is offered for these elements.
        return null;
    }

    @Override
    public ElementActionListener getActionListener() {
        return null;
    }
}
