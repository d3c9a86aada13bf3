/*
 * Lays out a gift page's photo elements on a PreviewSurface at the model's scale. show sizes the
 * surface to the scaled page, then wraps each photo element in an ElementHostAdapter and adds it;
 * elements of other kinds are skipped. Each wrapper answers the element view by asking the
 * GiftPageModel when called, so display options come from a fresh createRenderOptions each time
 * rather than being stored.
 */
package com.minoto.appbase.gift.preview;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.uilib.widget.element.ElementHostAdapter;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.OnElementClickListener;
import com.minoto.uilib.widget.element.OnElementValueChangedListener;

import java.util.List;

class PhotoElementRenderer implements PreviewRenderer {

    private PreviewSurface surface;
    private GiftPageModel pageContext;

    PhotoElementRenderer(PreviewSurface surface, GiftPageModel pageContext) {
        this.surface = surface;
        this.pageContext = pageContext;
    }

    @Override
    public void show() {
        // getScaledWidth is the page width in pixels, so the surface is sized to the page, e.g. width
        // 1000 at scale 0.5 gives 500 px. An empty element list still sizes the surface.
        surface.setSize((int) Math.round(getScaledWidth()), (int) Math.round(getHeight()));
        // Elements are added in list order after the size is set.
        addPhotoElements(pageContext.getPage().elements);
    }

    /**
     * Returns the scaled page width in pixels, not a scale factor.
     */
    @Override
    public double getScaledWidth() {
        return pageContext.getPage().width * pageContext.getScale();
    }

    /**
     * Scaled page height in pixels, e.g. height 1400 at scale 0.5 gives 700.
     */
    public double getHeight() {
        return pageContext.getPage().height * pageContext.getScale();
    }

    private void addPhotoElements(List<BaseElement> list) {
        for (BaseElement element : list) {
            if (element.isPhotoElement()) {
                surface.addElement(new PhotoElementItem((PhotoElement)element));
            }
        }
    }

    /**
     * Presents one photo element to its element view; the element is fixed at construction, while
     * ratio, listener and flags are read from the page model per call.
     */
    private class PhotoElementItem extends ElementHostAdapter {

        PhotoElement element;

        PhotoElementItem(PhotoElement e) {
            element = e;
        }

        @Override
        public PhotoElement getElement() {
            return element;
        }

        @Override
        public double getRatio() {
            return pageContext.getScale();
        }

        @Override
        public OnElementClickListener getClickListener() {
            return pageContext.getElementOptions();
        }

        @Override
        public boolean isDeleteVisible() {
            // Follows photoVisible, which GiftPageEditModel sets true and GiftPageViewModel sets
            // false.
            return pageContext.createRenderOptions().photoVisible;
        }

        @Override
        public boolean isReadOnly() {
            return pageContext.createRenderOptions().locked;
        }

        @Override
        public boolean isSelectable() {
            return pageContext.createRenderOptions().selected;
        }

        @Override
        public OnElementValueChangedListener getValueListener() {
            // With tapEnabled set, each value change calls holder.update(); otherwise the
            // adapter's default listener is kept. Both model classes in GiftPageModel set
            // tapEnabled false.
            return (pageContext.createRenderOptions().tapEnabled) ? this::refresh : super.getValueListener();
        }

        private void refresh(BaseElement e) {
            pageContext.getHolder().update();
        }

        @Override
        public boolean isEditable() {
            // Editing follows the draggable option; the drag source below is null, so no index
            // provider is given to the view.
            return pageContext.createRenderOptions().draggable;
        }

        @Override
        public ElementIndexProvider getDragSource() {
            return null;
        }
    }
}
