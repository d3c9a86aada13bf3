/*
 * Gives an icon renderer one IconElement together with the wrapped context's zoom. The zoom is
 * read from that context on every call rather than copied at construction, so zoom changes show
 * through.
 */
package com.minoto.productbase.book.widget;

import com.minoto.common.project.element.IconElement;

public class IconElementContextImpl implements IconElementSource {

    private ElementContext context;
    private IconElement iconElement;

    public IconElementContextImpl(ElementContext context, IconElement icon) {
        this.context = context;
        this.iconElement = icon;
    }

    @Override
    public IconElement getIconElement() {
        return iconElement;
    }

    @Override
    public double getZoom() {
        return context.getZoom();
    }
}
