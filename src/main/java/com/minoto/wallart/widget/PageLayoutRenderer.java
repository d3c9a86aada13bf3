/*
 * Sizes a container to the page scaled by the context, then fills it with one element host per
 * photo element on the page.
 */
package com.minoto.wallart.widget;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;

import java.util.List;

public class PageLayoutRenderer implements WidgetRenderer {

    private ElementContainer container;
    private WidgetContext context;

    public PageLayoutRenderer(ElementContainer container, WidgetContext context) {
        this.container = container;
        this.context = context;
    }

    @Override
    public void render() {
        // The scaled size is rounded to whole pixels, so a 300 x 200 page at scale 1.5 becomes 450
        // x 300.
        container.setSize((int)Math.round(getPageWidth()), (int)Math.round(getPageHeight()));
        addPhotoElements(context.getPage().elements);
    }

    public double getPageWidth() {
        return context.getPage().width * context.getScale();
    }

    public double getPageHeight() {
        return context.getPage().height * context.getScale();
    }

    private void addPhotoElements(List<BaseElement> elements) {
        for(BaseElement element : elements) {
            // Non-photo elements are skipped, and the page's element order sets the add order.
            if(element.isPhotoElement()) {
                container.addElement(new PhotoElementItem(context,(PhotoElement)element));
            }
        }
    }
}
