/*
 * Read-only contract that bundles what an element view takes from its host: the PhotoElement, a
 * ratio, permission flags, a drag source, and the listeners for clicks, value changes, photo
 * operations, deletion and actions.
 */
package com.minoto.uilib.widget.element;

import com.minoto.common.project.element.PhotoElement;

public interface ElementHost {
    PhotoElement getElement();

    double getRatio();

    OnElementClickListener getClickListener();

    boolean isEditable();

    boolean isSelectable();

    boolean isDeletable();

    ElementIndexProvider getDragSource();

    OnElementValueChangedListener getValueListener();

    boolean isReadOnly();

    ElementActionListener getActionListener();

    PhotoElementListener getOperationListener();

    boolean isDeleteVisible();

    OnDeleteElementListener getDeleteListener();
}
