/*
 * Lays out exactly three photo elements on a page, side by side on landscape pages or stacked on
 * portrait ones. Each element takes the spec's element size plus its element bleed. Sizes, bleeds
 * and the gap all come from spec parameter entries looked up against the page's own spec map, and
 * the casts on them match the entry types ArtSpecFactory creates for those keys. Images are handed
 * out in list order, and crop settings carry over from the page's existing elements that show the
 * same image.
 */
package com.minoto.wallart.model;

import android.text.TextUtils;

import com.minoto.common.model.AsOrientation;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.uilib.model.common.Size;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoElementBuilder {
    private AsSpec spec;
    private Page page;
    /**
     * Images are assigned by position: element i gets images.get(i), and positions beyond the
     * list's size get no image.
     */
    private List<Image> images;

    PhotoElementBuilder(AsSpec spec, Page page, List<Image> images) {
        this.spec = spec;
        this.page = page;
        this.images = images;
    }

    public List<BaseElement> buildPhotoElements() {
        List<BaseElement> elements = new ArrayList<>();
        // Snapshot of the page's current elements, read only to recover crop attributes for images
        // that are placed again.
        List<BaseElement> oldElements = new ArrayList<>(page.elements);

        // Three elements placed in a row, or in a column for portrait pages
        int index;
        for(index = 0; index < 3; ++index) {
            Size bounds = this.getElementBoundsWithBleed();
            PhotoElement element = (PhotoElement) ElementFactory.createElement("PhotoElement");
            element.width = bounds.getWidth();
            element.height = bounds.getHeight();
            // The step between elements is the element width plus the left value of floatBgSize.
            // For example, width 100, gap 10, element bleed left 5 and page bleed left 3 give x =
            // 110 * 2 - 5 + 3 = 218 for index 2.
            double offset = this.getElementSizeInfo().getWidth() + this.getFloatBgLeft();
            element.x = offset * (double)index - this.getElementBleed().left() + page.bleed.left;
            element.y = -this.getElementBleed().top() + page.bleed.top;
            if (this.isPortrait()) {
                // Portrait overrides both coordinates: x stays at the first column, and y steps by
                // element height plus the same gap.
                element.x = -this.getElementBleed().left() + page.bleed.left;
                element.y = (this.getElementSizeInfo().getHeight() + this.getFloatBgLeft()) * (double)index - this.getElementBleed().top() + page.bleed.top;
            }

            element.setRelativeParentValue(page.width, page.height);
            // Depth runs 1 to 3 in placement order.
            element.dep = index + 1;
            element.setImage(!this.images.isEmpty() && this.images.size() > index ? this.images.get(index) : null);
            element.resetExifImgRot();
            element.resetCropValue();
            Iterator iterator = oldElements.iterator();

            // Every old element is checked with no early exit, so when several share the image id,
            // the last one in the list sets the final crop.
            while(iterator.hasNext()) {
                BaseElement oldElement = (BaseElement) iterator.next();
                PhotoElement oldPhotoElement = (PhotoElement) oldElement;
                if (element.isExistImage() && oldPhotoElement.isExistImage() && TextUtils.equals(element.imageId(), oldPhotoElement.imageId())) {
                    element.copyCropAttributesFrom(oldPhotoElement);
                    element.matchOldCropValue();
                }
            }

            // Bleed is set after cropping, from the same elementBleed entry used for the size and
            // the offsets.
            element.bleed = new Bleed();
            element.bleed.left = this.getElementBleed().left();
            element.bleed.bottom = this.getElementBleed().bottom();
            element.bleed.right = this.getElementBleed().right();
            element.bleed.top = this.getElementBleed().top();
            elements.add(element);
        }

        return elements;
    }

    private boolean isPortrait() {
        return TextUtils.equals(this.page.spec.get("orientation"), AsOrientation.Portrait.toString());
    }

    /**
     * Only the left inset of floatBgSize is used, as the gap between neighbouring elements.
     */
    private double getFloatBgLeft() {
        return this.getFloatBgSize().left();
    }

    private Size getElementSizeInfo() {
        SizeEntry elementSize = this.getElementSizeEntry();
        return new Size(elementSize.width(), elementSize.height());
    }

    /**
     * The outer size adds bleed on both sides, so 100 x 150 with bleed 5 on every side gives 110 x
     * 160.
     */
    private Size getElementBoundsWithBleed() {
        Size size = this.getElementSizeInfo();
        UDLREntry elementBleed = this.getElementBleed();
        return new Size(size.getWidth() + elementBleed.left() + elementBleed.right(), size.getHeight() + elementBleed.top() + elementBleed.bottom());
    }

    private UDLREntry getElementBleed() {
        return (UDLREntry) spec.getParameterEntry("elementBleed", this.page.spec);
    }

    private UDLREntry getFloatBgSize() {
        return (UDLREntry) spec.getParameterEntry("floatBgSize", this.page.spec);
    }

    private SizeEntry getElementSizeEntry() {
        return (SizeEntry) spec.getParameterEntry("elementSize", this.page.spec);
    }

}
