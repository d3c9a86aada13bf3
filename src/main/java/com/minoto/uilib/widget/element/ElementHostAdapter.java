/*
 * Base ElementHost whose every getter returns null, zero or false, so a subclass overrides only
 * the members it needs and inherits these defaults for the rest.
 */
package com.minoto.uilib.widget.element;

import com.minoto.common.project.element.PhotoElement;

public abstract class ElementHostAdapter implements ElementHost {
    @Override
    public PhotoElement getElement() {
        return null;
    }

    @Override
    public double getRatio() {
        // The ratio defaults to 0 until a subclass supplies a real value.
        return 0;
    }

    @Override
    public OnElementClickListener getClickListener() {
        // Listener getters default to null, so any caller must check for null before invoking one.
        return null;
    }

    @Override
    public boolean isEditable() {
        // All flags default to false, so an unmodified adapter reports a host that is not
        // editable, selectable, deletable or read-only, and one whose delete control is hidden.
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        return false;
    }

    @Override
    public ElementIndexProvider getDragSource() {
        return null;
    }

    @Override
    public OnElementValueChangedListener getValueListener() {
        return null;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public ElementActionListener getActionListener() {
        return null;
    }

    @Override
    public PhotoElementListener getOperationListener() {
        return null;
    }

    @Override
    public boolean isDeleteVisible() {
        return false;
    }

    @Override
    public OnDeleteElementListener getDeleteListener() {
        return null;
    }
}
