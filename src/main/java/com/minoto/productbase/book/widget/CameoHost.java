/*
 * Element context that also supplies the cameo element and whether it is a placeholder.
 */
package com.minoto.productbase.book.widget;

import com.minoto.common.project.element.CameoElement;

public interface CameoHost extends ElementContext {

    CameoElement getCameoElement();

    boolean isPlaceholder();
}
