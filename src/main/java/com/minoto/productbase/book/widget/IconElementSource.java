/*
 * Supplies an icon renderer with its IconElement and the zoom to draw it at.
 */
package com.minoto.productbase.book.widget;

import com.minoto.common.project.element.IconElement;

public interface IconElementSource {
    IconElement getIconElement();

    double getZoom();
}
