/*
 * Replaces all elements of the book cover with two grids of square photos, each centred on one
 * half of the cover on either side of the spine. layoutCoverPhotos works out the cell size from
 * the cover height and each grid's left edge, and createPhotoElements builds the 15 cells of one
 * grid row by row.
 */
package com.minoto.timeline.instagram;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Project;

import java.util.ArrayList;
import java.util.List;

public final class PhotoGridLayout {

    private BaseBookHolder bookHolder;

    public PhotoGridLayout(BaseBookHolder bookHolder) {
        this.bookHolder = bookHolder;
    }

    // Places a 3x5 grid of square photos on each side of the spine of the cover.
    public void layoutCoverPhotos() {
        Container fullContainer = bookHolder.project().cover.fullContainer();
        Container spineContainer = bookHolder.project().cover.spineContainer();
        int rows = 5;
        // Five rows and four gaps fill the height inside the top and bottom bleed; for example,
        // height 1000 with no bleed gives (1000 − 4×24) / 5 = 180.8.
        double size = (fullContainer.height
                - fullContainer.bleed.top - fullContainer.bleed.bottom
                - LayoutConstants.SPACING * (rows - 1)) / (double) rows;

        // The left region is half the cover width inside the bleed, minus half of the spine's
        // width inside its own bleed.
        double leftRegionWidth = (fullContainer.width
                - fullContainer.bleed.left - fullContainer.bleed.right) / 2.0
                - (spineContainer.width
                    - spineContainer.bleed.left - spineContainer.bleed.right) / 2.0;

        // rows−2 and rows−3 give 3 cells and 2 gaps, the width of the three columns; with size
        // 180.8 that is 542.4 + 48 = 590.4, which is then centred in the region.
        double groupSize = size * (rows - 2)
                + LayoutConstants.SPACING * (rows - 3);
        double left = (leftRegionWidth - groupSize) / 2
                + fullContainer.bleed.left;

        List<BaseElement> leftElements = createPhotoElements(left, fullContainer.bleed.top, size);

        double rightRegionWidth = leftRegionWidth;
        // The right grid starts at the cover midpoint plus half the spine, then is centred in a
        // region of the same width as the left one.
        double rightLeft = (rightRegionWidth - groupSize) / 2
                + fullContainer.width / 2.0
                + (spineContainer.width
                    - spineContainer.bleed.left - spineContainer.bleed.right) / 2.0;
        List<BaseElement> rightElements = createPhotoElements(rightLeft, fullContainer.bleed.top, size);

        List<BaseElement> elements = new ArrayList<>();
        elements.addAll(leftElements);
        elements.addAll(rightElements);

        // The old elements are passed to releaseImage before the list is cleared, since once it is
        // cleared they can no longer be reached.
        bookHolder.project().releaseImage(fullContainer.elements);
        fullContainer.elements.clear();
        fullContainer.elements.addAll(elements);
    }

    private List<BaseElement> createPhotoElements(double left, double top, double size) {
        List<BaseElement> elements = new ArrayList<>();

        int col = 0;
        int cols = 3;
        Container fullContainer = bookHolder.project().cover.fullContainer();
        // There are 15 cells, 5 rows of 3 columns. The row moves down each time the column wraps
        // to 0, and each later cell in a row is placed after the previous element's right edge
        // plus the spacing.
        for (int i = 0; i < 15; i++) {

            col = i % cols;
            if (col == 0 && i != 0) {
                top = top + LayoutConstants.SPACING + size;
            }

            PhotoElement element = (PhotoElement)ElementFactory.createElement(PhotoElement.class.getSimpleName());
            element.width = size;
            element.height = size;
            if (col == 0) {
                element.x = left;
            } else {
                BaseElement prevElement = elements.get(elements.size() - 1);
                element.x = prevElement.x + prevElement.width
                        + LayoutConstants.SPACING;
            }
            // Depths run from 2 to 16 for each grid, so the left and right grids use the same
            // depth values.
            element.dep = i + 2;
            element.y = top;
            // Called after the size and position are set, so the relative values are computed from
            // the final geometry.
            element.setRelativeParentValue(fullContainer.width, fullContainer.height);

            elements.add(element);
        }
        return elements;
    }
}
