/*
 * Reads the "bookCoverBaseSize" parameter entry that matches the resolved spec values and keeps
 * its width and height in pixels. A millimetre entry is converted at the spec's global DPI, and
 * any other entry is copied as a plain size. The values are set once in the constructor and are
 * then only read through the two getters.
 */
package com.minoto.productbase.book.model;

import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.SizeInMillimeterEntry;
import com.minoto.common.utils.DensityUtils;

import java.util.Map;

public class BookCoverBaseSize {

    private double width;
    private double height;

    public BookCoverBaseSize(AsSpec asSpec, Map<String, String> resolvedSpec) {
        BaseParameterEntry entry = asSpec.getParameterEntry("bookCoverBaseSize", resolvedSpec);
        // The else branch casts whatever entry came back to SizeEntry, so an entry of another type
        // throws ClassCastException, and a null entry fails on the width() call.
        if (entry instanceof SizeInMillimeterEntry) {
            SizeInMillimeterEntry sizeEntry = (SizeInMillimeterEntry)entry;
            this.width = DensityUtils.mmToPixels(sizeEntry.width(), asSpec.getGlobal().getDpi());
            this.height = DensityUtils.mmToPixels(sizeEntry.height(), asSpec.getGlobal().getDpi());
        } else {
            SizeEntry sizeEntry = (SizeEntry)entry;
            this.width = sizeEntry.width();
            this.height = sizeEntry.height();
        }
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
