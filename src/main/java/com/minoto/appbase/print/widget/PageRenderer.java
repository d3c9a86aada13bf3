/*
 * Draws one page of a print project into a PageView. render() sizes the view to the page minus its
 * bleed and gives the content layer the full page size, shifted up and left by the bleed. It then
 * chooses the background from whether the page's photo element has an image and adds each photo
 * element. Every size is the page's model size times the context's page ratio. Each photo element
 * is wrapped so its view reads the edit, select, delete and read-only flags from the context's
 * page options and can push edits back to the holder.
 */
package com.minoto.appbase.print.widget;

import com.minoto.appbase.print.PrintPageContext;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementHostAdapter;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.OnElementValueChangedListener;
import com.minoto.uilib.widget.element.PhotoElementListener;

import java.util.List;

public class PageRenderer {

    private PrintPageContext renderContext;
    private BasePage page;
    private PageView view;

    public PageRenderer(PrintPageContext renderContext, PageView view) {
        this.renderContext = renderContext;
        this.page = renderContext.getPage();
        this.view = view;
    }

    public void render() {
        // For example, width 1000, bleed 20 left and right, and ratio 0.5 give a view 480 wide;
        // the content layer below is 500 wide at x offset -10.
        view.setSize((int) Math.round(getPageWidth()), (int) Math.round(getPageHeight()));
        int w = (int) Math.round(page.width * renderContext.getPageRatio());
        int h = (int) Math.round(page.height * renderContext.getPageRatio());

        // 内容层向左上偏移出血区域，只显示裁切后的部分
        float xoffset = (float) (page.bleed.left * renderContext.getPageRatio());
        float yoffset = (float) (page.bleed.top * renderContext.getPageRatio());
        view.setOffsetAndSize(-xoffset, -yoffset, w, h);

        PhotoElement photoElement = renderContext.getHolder().findPhotoElement(page);
        // True when the page has no photo element or its photo element has no image.
        view.setBackgroundEnabled(photoElement == null || !photoElement.isExistImage());

        renderElements(page.elements);
    }

    protected double getPageWidth() {
        // Protected so subclasses such as AssetPageRenderer can size overlays to the visible page.
        return (page.width - page.bleed.left - page.bleed.right) * renderContext.getPageRatio();
    }

    protected double getPageHeight() {
        return (page.height - page.bleed.top - page.bleed.bottom) * renderContext.getPageRatio();
    }

    private void renderElements(List<BaseElement> elements) {
        for (BaseElement element : elements) {
            // Only photo elements are drawn; elements of any other kind are skipped.
            if (element.isPhotoElement()) {
                ElementHost v = new PhotoElementWrapper((PhotoElement) element);
                view.addElement(v);
            }
        }
    }

    private class PhotoElementWrapper extends ElementHostAdapter {

        PhotoElement element;

        PhotoElementWrapper(PhotoElement element) {
            this.element = element;
        }

        @Override
        public PhotoElement getElement() {
            return element;
        }

        @Override
        public double getRatio() {
            return renderContext.getPageRatio();
        }

        @Override
        public boolean isEditable() {
            return renderContext.getPageOptions().editable;
        }

        @Override
        public boolean isSelectable() {
            return renderContext.getPageOptions().selectable;
        }

        @Override
        public boolean isDeletable() {
            return renderContext.getPageOptions().deletable;
        }

        @Override
        public OnElementValueChangedListener getValueListener() {
            // With updateOnChange set, every value change on the element triggers holder.update();
            // otherwise the adapter's default listener is used.
            if (renderContext.getPageOptions().updateOnChange) {
                return new OnElementValueChangedListener() {
                    @Override
                    public void onElementValueChanged(BaseElement element) {
                        refreshPage(element);
                    }
                };
            }
            return super.getValueListener();
        }

        private void refreshPage(BaseElement element) {
            renderContext.getHolder().update();
        }

        @Override
        public boolean isReadOnly() {
            return renderContext.getPageOptions().readOnly;
        }

        @Override
        public PhotoElementListener getOperationListener() {
            return renderContext.getPhotoElementListener();
        }

        @Override
        public ElementIndexProvider getDragSource() {
            // No drag source is supplied for page elements.
            return null;
        }
    }
}
