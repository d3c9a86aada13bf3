/*
 * Turns the host's page model into a page view. Sizes are the page dimensions, trimmed of bleed
 * where needed, times the host's zoom. The page is shifted back by the bleed, one child view is
 * added per photo, text or icon element, and image drops are forwarded to the host's photo
 * listener. Pages whose backend is not print get 0×0 sizes and a hidden renderer, but their
 * elements are still added.
 */
package com.minoto.productbase.book.widget;

import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.IconElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.productbase.ui.ElementViewFactory;
import com.minoto.uilib.model.common.Size;
import com.minoto.uilib.widget.element.ElementView;
import com.minoto.uilib.widget.element.PhotoElementListener;

public class BookPagePresenter {
    private BookPageHost host;
    private BookPageRenderer pageRenderer;


    public BookPagePresenter(BookPageHost host,BookPageRenderer pageRenderer){
        this.host = host;
        this.pageRenderer = pageRenderer;
    }

    /**
     * Order matters: sizes and position are set before the element views are added, and the drop
     * listener is installed last.
     */
    public void render() {
        Size contentSize = getContentSize();
        // Math.round on a double gives a long, hence the cast to int.
        pageRenderer.setSize((int)Math.round(contentSize.getWidth()), (int)Math.round(contentSize.getHeight()));
        Size pageSize = getPageSize();
        pageRenderer.setPageSize((int)Math.round(pageSize.getWidth()), (int)Math.round(pageSize.getHeight()));
        // The negative offset moves the page's origin up and to the left by the scaled bleed, so
        // the trimmed content starts at the renderer's origin; with bleed.left 5 and zoom 2 the
        // page sits at x = -10.
        pageRenderer.setPagePosition(-getBleedLeft(), -getBleedTop());
        addElements();
        if(!host.getPage().backend.isPrint) {
            pageRenderer.setVisibility(View.GONE);
        }
        pageRenderer.setListener(new BookPageRenderer.ImageDropListener() {
            @Override
            public void onImageDropped(String imagePath) {
                // A drop is ignored when the host has no photo element listener.
                PhotoElementListener listener = host.getPhotoElementListener();
                if(listener != null){
                    listener.onPhotoSelected(imagePath);
                }
            }
        });
    }

    /**
     * Full page including bleed, scaled; for example, width 100 at zoom 2 gives 200.
     */
    public Size getPageSize() {
        if(!host.getPage().backend.isPrint) {
            return new Size(0, 0);
        }
        double width = host.getPage().width*host.getZoom();
        double height = host.getPage().height*host.getZoom();
        return new Size(width, height);
    }

    /**
     * Trimmed size: with width 100, left and right bleed 5 each, and zoom 2, the width is (100 -
     * 10) × 2 = 180.
     */
    public Size getContentSize() {
        if(!host.getPage().backend.isPrint) {
            return new Size(0, 0);
        }
        double width = (host.getPage().width - host.getPage().bleed.left - host.getPage().bleed.right)*host.getZoom();
        double height = ((host.getPage().height) - host.getPage().bleed.bottom - host.getPage().bleed.top)*host.getZoom();
        return new Size(width, height);
    }

    /**
     * Scaled bleed, narrowed to float for view positioning.
     */
    private float getBleedLeft() {
        return (float)(host.getPage().bleed.left*host.getZoom());
    }

    private float getBleedTop() {
        return (float)(host.getPage().bleed.top*host.getZoom());
    }


    /**
     * Elements are added in list order, so later ones draw on top, and elements of any other type
     * are skipped. Photos get their view from the factory with callbacks bound to the host. Text
     * and icons each get a renderer, a context that wraps the host and the element, and a binder,
     * and the binder's bind runs before the renderer is added.
     */
    private void addElements() {
        for (BaseElement element : host.getPage().elements) {
            if (element.isPhotoElement()) {
                ElementView elementRenderer = ElementViewFactory.create(AppContext.getActivity(),new PhotoElementCallbacks(host, (PhotoElement) element));
                pageRenderer.addPageContent(elementRenderer.getView());
            } else if (element.isTextElement()) {
                TextElementNativeRenderer textRenderer = new TextElementNativeRenderer(AppContext.getActivity());
                TextElementContextImpl textHost = new TextElementContextImpl(host,(TextElement)element);
                TextElementBinder textPresenter = new TextElementBinder(textHost, textRenderer);
                textPresenter.bind();
                pageRenderer.addPageContent(textRenderer);
            } else if (element.isIconElement()) {
                IconElementRenderer iconRenderer = new IconElementRenderer(AppContext.getActivity());
                IconElementContextImpl iconHost = new IconElementContextImpl(host,(IconElement)element);
                IconElementBinder iconController = new IconElementBinder(iconHost, iconRenderer);
                iconController.bind();
                pageRenderer.addPageContent(iconRenderer);
            }
        }
    }

}
