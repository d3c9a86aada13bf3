/*
 * Draws one container into a drop-target frame. It sizes the frame to the container's zoomed size,
 * then creates one child view per element in ascending depth order, so higher depths are added
 * later and draw above. Each element is dispatched by kind to its binder or factory with a context
 * wrapping the host and that element.
 */
package com.minoto.productbase.book.widget;

import com.minoto.common.AppContext;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.CameoElement;
import com.minoto.common.project.element.IconElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.StickerElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.productbase.ui.ElementViewFactory;
import com.minoto.uilib.model.common.Size;
import com.minoto.uilib.widget.element.ElementView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PageRenderer {
    private PageHost host;
    protected DropTargetFrameLayout view;

    public PageRenderer(PageHost host, DropTargetFrameLayout layout) {
        this.host = host;
        this.view = layout;
    }

    public void render() {
        Size bookSize = getCanvasSize();
        int postRenderWidth = (int) Math.round(bookSize.getWidth());
        int postRenderHeight = (int) Math.round(bookSize.getHeight());
        // The frame is sized before elements are added; fractional sizes round to the nearest
        // pixel, for example 150.6 becomes 151.
        view.setSize(postRenderWidth, postRenderHeight);
        renderElements();
    }

    public Size getCanvasSize() {
        double width = host.getContainer().width * host.getZoom();
        double height = host.getContainer().height * host.getZoom();
        return new Size(width, height);
    }

    protected void renderElements() {
        // Sorting a copy leaves the container's own element list in its original order.
        List<BaseElement> elements = new ArrayList(host.getContainer().elements);
        Collections.sort(elements, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                BaseElement element1 = (BaseElement) o1;
                BaseElement element2 = (BaseElement) o2;

                // Sorting is ascending by dep, and Collections.sort is stable, so elements with
                // equal depth keep their list order.
                return Integer.valueOf(element1.dep)
                        .compareTo(Integer.valueOf(element2.dep));
            }
        });
        // Elements that match none of these kinds get no view.
        for (BaseElement element : elements) {
            if (element.isPhotoElement()) {
                ElementView elementView = ElementViewFactory.create(AppContext.getActivity(), new PhotoElementCallbacks(host, (PhotoElement) element));
                view.addChildView(elementView.getView());
            } else if(element.isTextElement()) {
                TextElementNativeRenderer renderer = new TextElementNativeRenderer(AppContext.getActivity());
                new TextElementBinder(new TextElementContextImpl(host, (TextElement) element), renderer).bind();
                view.addChildView(renderer);
            } else if (element.isCameoElement()) {
                BookCameoRenderer renderer = new BookCameoRenderer(AppContext.getActivity());
                new CameoBinder(new CameoElementContextImpl(host, (CameoElement) element), renderer).render();
                view.addChildView(renderer);
            } else if (element.isIconElement()) {
                IconElementRenderer renderer = new IconElementRenderer(AppContext.getActivity());
                new IconElementBinder(new IconElementContextImpl(host, (IconElement) element), renderer).bind();
                view.addChildView(renderer);
            } else if (element.isStickerElement()) {
                // This local variable shadows the field, which is why the add below goes through
                // this.view.
                StickerView view = StickerView.create(AppContext.getActivity(), new StickerElementContextImpl(host, (StickerElement) element));
                this.view.addChildView(view);
            }
        }
    }
}
