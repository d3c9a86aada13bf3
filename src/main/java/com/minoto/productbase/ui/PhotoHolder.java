package com.minoto.productbase.ui;

import com.minoto.common.project.element.PhotoElement;

/**
 * Something that holds a photo element, such as the presenter a dragged photo element hands to
 * its drop target as its drag data.
 */
public interface PhotoHolder {
    PhotoElement getElement();
}
