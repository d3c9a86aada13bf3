/*
 * Builds a page preview inside a PageView from a PageContext. buildLayout sizes the view to the
 * page's dimensions times the context scale and adds one element view per photo element. It then
 * lays the page's face asset image on top and shifts the photo container to the asset's scaled
 * padding minus the scaled bleed. The context scale applies to the page and its elements, while
 * MatrixFaceScaler.calculateScale applies to the asset image. Element behaviour comes from the
 * context's display options, read on each query.
 */
package com.minoto.matrix.widget;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.variable.RenderAssetEntry;
import com.minoto.matrix.model.MatrixFaceScaler;
import com.minoto.uilib.widget.element.ElementActionListener;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.OnDeleteElementListener;
import com.minoto.uilib.widget.element.OnElementClickListener;
import com.minoto.uilib.widget.element.OnElementValueChangedListener;
import com.minoto.uilib.widget.element.PhotoElementListener;

import java.util.List;

public class PageLayoutBuilder {
    private PageContext pageContext;
    private PageView pageView;

    public PageLayoutBuilder(PageContext pageContext, PageView pageView) {
        this.pageContext = pageContext;
        this.pageView = pageView;
    }

    public void buildLayout() {
        // Page units times scale, rounded: a width of 800 at scale 0.4 gives 320 pixels.
        int width = (int) Math.round(pageContext.getPage().width * pageContext.getScale());
        int height = (int) Math.round(pageContext.getPage().height * pageContext.getScale());
        pageView.setSize(width, height);

        // Elements are added before layoutPage, which appends the asset image after the photo
        // container and so draws it above them.
        addPhotoElements(pageContext.getPage().elements);

        AssetSource asset = new PageAssetSource();
        // An asset offset of 30 and a bleed.left of 10 at page scale 0.5 give x = 30 - 5 = 25.
        float x = (float) (asset.getOffsetX() - getScaledBleedLeft());
        float y = (float) (asset.getOffsetY() - getScaledBleedTop());
        pageView.layoutPage(asset, x, y);
    }

    private void addPhotoElements(List<BaseElement> items) {
        for (BaseElement item : items) {
            // Only photo elements are shown; other element kinds are skipped, and this check
            // guards the cast.
            if (item.isPhotoElement()) {
                pageView.addElement(new PhotoElementAdapter((PhotoElement) item));
            }
        }
    }

    private float getScaledBleedLeft() {
        return (float) (pageContext.getPage().bleed.left * pageContext.getScale());
    }

    private float getScaledBleedTop() {
        return (float) (pageContext.getPage().bleed.top * pageContext.getScale());
    }

    private class PageAssetSource extends AssetSource.BaseAssetSource {
        @Override
        public double getScale() {
            return MatrixFaceScaler.calculateScale(pageContext.getPage(), getAsset());
        }

        @Override
        public RenderAssetEntry getAsset() {
            // Looks up the "FaceAsset" entry again on every call, so getOffsetX and getOffsetY
            // each cause two lookups.
            return pageContext.getHolder().renderAssetEntry(pageContext.getSpec(), "FaceAsset", pageContext.getPage());
        }
    }

    private class PhotoElementAdapter implements ElementHost {
        PhotoElement photoElement;

        PhotoElementAdapter(PhotoElement photoElement) {
            this.photoElement = photoElement;
        }

        @Override
        public OnDeleteElementListener getDeleteListener() {
            return null;
        }

        @Override
        public PhotoElement getElement() {
            return photoElement;
        }

        @Override
        public double getRatio() {
            // Elements are scaled by the same factor as the page, so their positions line up with
            // the page size.
            return pageContext.getScale();
        }

        @Override
        public ElementActionListener getActionListener() {
            return null;
        }

        @Override
        public PhotoElementListener getOperationListener() {
            return null;
        }

        @Override
        public boolean isEditable() {
            return pageContext.getDisplayOptions().editable;
        }

        @Override
        public boolean isSelectable() {
            return pageContext.getDisplayOptions().selectable;
        }

        @Override
        public boolean isDeletable() {
            return pageContext.getDisplayOptions().deletable;
        }

        @Override
        public OnElementValueChangedListener getValueListener() {
            // Both contexts in PageContext set hasValueListener false, so for them this returns
            // null; otherwise each element change calls holder.update().
            return pageContext.getDisplayOptions().hasValueListener ? (OnElementValueChangedListener) this::onElementChanged : null;
        }

        private void onElementChanged(BaseElement baseElement) {
            pageContext.getHolder().update();
        }

        @Override
        public boolean isReadOnly() {
            return pageContext.getDisplayOptions().readOnly;
        }

        @Override
        public boolean isDeleteVisible() {
            // The delete control stays hidden even when isDeletable is true.
            return false;
        }

        @Override
        public ElementIndexProvider getDragSource() {
            return null;
        }

        @Override
        public OnElementClickListener getClickListener() {
            return null;
        }
    }
}
