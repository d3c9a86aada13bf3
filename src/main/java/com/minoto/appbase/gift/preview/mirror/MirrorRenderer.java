/*
 * Lays out a page and its three mirrored copies on a MirrorSurface. show sizes the whole container
 * from the foreground asset metrics, then sizes and clips the original page layer. It aligns the
 * original's right edge with the container's right edge, places the flipped copies to its left and
 * below it, and finally adds one wrapper per photo element. Each wrapper reports element actions
 * to a BitmapRefresher, which captures the original layer and hands it to the surface to redraw
 * the copies.
 */
package com.minoto.appbase.gift.preview.mirror;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.minoto.appbase.gift.preview.GiftPageModel;
import com.minoto.appbase.gift.preview.PageLayoutMetrics;
import com.minoto.appbase.gift.preview.PreviewRenderer;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.uilib.widget.element.ElementActionListener;
import com.minoto.uilib.widget.element.ElementHostAdapter;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.OnElementClickListener;
import com.minoto.uilib.widget.element.OnElementValueChangedListener;

import java.util.List;

class MirrorRenderer implements PreviewRenderer {

    private final PageLayoutMetrics metrics;
    private MirrorSurface surface;
    private GiftPageModel pageContext;

    MirrorRenderer(MirrorSurface surface, GiftPageModel pageContext) {
        this.surface = surface;
        this.pageContext = pageContext;
        metrics = new PageLayoutMetrics(pageContext);
    }

    @Override
    public void show() {
        // Container size is asset width times PageLayoutMetrics parent width, and likewise for
        // height, rounded to whole pixels; it is set before the layer positions that start from
        // this width.
        surface.setContainerSize((int) Math.round(getMetricsWidth()), (int) Math.round(getMetricsHeight()));
        surface.setSize((int) Math.round(getScaledWidth()), (int) Math.round(getHeight()));
        surface.setClipBounds(getClipRect());
        // E.g. metrics width 800 and scaled width 500 put the original at x 300, so its right edge
        // is at 800.
        surface.setOriginalPosition((float) (getMetricsWidth() - getScaledWidth()), 0);
        // With bleedLeft 10 px: 800 - 1000 + 20 + 1 = -179, so this copy spans -179 to 321 and
        // overlaps the original by 21 px, both left bleeds plus one.
        surface.setHorizontalFlipPosition((float) (getMetricsWidth() - getScaledWidth() * 2 + getBleedLeft() * 2 + 1), 0);
        // With height 700 and bleedTop 10 px: 700 - 20 - 1 = 679, so the copy starts 21 px above
        // the original's bottom edge.
        surface.setVerticalFlipPosition((float) (getMetricsWidth() - getScaledWidth()), (float) (getHeight() - getBleedTop() * 2) - 1);
        surface.setDiagonalFlipPosition((float) (getMetricsWidth() - getScaledWidth() * 2 + getBleedLeft() * 2 + 1), (float) (getHeight() - getBleedTop() * 2) - 1);
        // Photo elements are added only after every size and position is set; other element kinds
        // are skipped.
        addPhotoElements(pageContext.getPage().elements);
    }

    @Override
    public double getScaledWidth() {
        return pageContext.getPage().width * pageContext.getScale();
    }

    public double getHeight() {
        return pageContext.getPage().height * pageContext.getScale();
    }

    /**
     * Bleed in pixels, used doubled in the copy positions in show.
     */
    private double getBleedLeft() {
        return pageContext.getPage().bleed.left * pageContext.getScale();
    }

    private double getBleedTop() {
        return pageContext.getPage().bleed.top * pageContext.getScale();
    }

    /**
     * Each call fetches the asset again through metrics; show calls this five times.
     */
    private double getMetricsWidth() {
        return metrics.getAsset().width * metrics.getParentWidth();
    }

    private double getMetricsHeight() {
        return metrics.getAsset().height * metrics.getParentHeight();
    }

    private Rect getClipRect() {
        // Clip rectangle in layer pixels: the page minus bleed and frame border on every side.
        // E.g. width 1000, height 1400, scale 0.5, bleeds 20, borders 0 give Rect(10, 10, 490,
        // 690).
        int x1 = (int) Math.round((pageContext.getPage().bleed.left + pageContext.getPage().borderInFrame.left) * pageContext.getScale());
        int x2 = (int) Math.round(getScaledWidth() - (pageContext.getPage().bleed.right + pageContext.getPage().borderInFrame.right) * pageContext.getScale());
        int y1 = (int) Math.round((pageContext.getPage().bleed.top + pageContext.getPage().borderInFrame.top) * pageContext.getScale());
        int y2 = (int) Math.round(getHeight() - (pageContext.getPage().bleed.bottom  + pageContext.getPage().borderInFrame.bottom) * pageContext.getScale());
        return new Rect(x1, y1, x2, y2);
    }

    private void addPhotoElements(List<BaseElement> list) {
        for (BaseElement element : list) {
            if (element.isPhotoElement()) {
                surface.addElement(new MirrorPhotoElementItem((PhotoElement)element));
            }
        }
    }

    private class MirrorPhotoElementItem extends ElementHostAdapter {

        PhotoElement element;

        MirrorPhotoElementItem(PhotoElement e) {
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
            return (pageContext.createRenderOptions().tapEnabled) ? this::refresh : super.getValueListener();
        }

        private void refresh(BaseElement e) {
            pageContext.getHolder().update();
        }

        /**
         * A new BitmapRefresher per call; any action on any element recaptures the whole original
         * layer and rebuilds all three copies.
         */
        @Override
        public ElementActionListener getActionListener() {
            return new BitmapRefresher();
        }

        @Override
        public boolean isEditable() {
            return pageContext.createRenderOptions().draggable;
        }

        @Override
        public ElementIndexProvider getDragSource() {
            return null;
        }
    }


    private class BitmapRefresher implements ElementActionListener {

        @Override
        public void onElementAction() {
            // The snapshot is of the clip layer only, so the copies are rebuilt from the original
            // page content.
            Bitmap bitmap = surface.captureBitmap();
            try {
                if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                    // a capture without a usable size cannot be mirrored
                    return;
                }
                surface.setSourceBitmap(bitmap);
            }
            finally {
                // Runs on both the early return and after setSourceBitmap, so the capture is
                // recycled once either way.
                bitmap.recycle();
            }
        }
    }
}
