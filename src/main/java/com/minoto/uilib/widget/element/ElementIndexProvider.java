/*
 * Pairs a PhotoElement with an int index; ElementHost.getDragSource returns one of these.
 */
package com.minoto.uilib.widget.element;

import com.minoto.common.project.element.PhotoElement;

public interface ElementIndexProvider {
    PhotoElement getPhotoElement();

    int getIndex();
}
