/*
 * Computes the pixel base size of a book cover or inner page from the spec. A size-parameter group
 * is looked up first, the holder then picks the entry that matches its current options through the
 * group's key pattern, and the entry's inch dimensions are multiplied by the spec's global DPI.
 */
package com.minoto.lbb.model;

import com.minoto.common.spec.AsParameters;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookParameterSizeEntry;
import com.minoto.uilib.model.common.Size;

public class LbbBaseSizeProvider {
    private LbbProjectHolder holder;

    private AsSpec spec;

    public LbbBaseSizeProvider(LbbProjectHolder holder, AsSpec spec) {
        this.holder = holder;
        this.spec = spec;
    }

    public Size getCoverBaseSize() {
        AsParameters specCoverParams = findBaseSizeParameters("bookCoverBaseSize");
        return toBaseSize(specCoverParams);
    }

    public Size getInnerBaseSize() {
        AsParameters specInnerParams = findBaseSizeParameters("bookInnerBaseSize");
        return toBaseSize(specInnerParams);
    }

    /**
     * A shared "bookBaseSize" group takes precedence, and the cover- or inner-specific key is used
     * only when that group is absent, so both getters return the same size whenever the shared
     * group exists.
     */
    private AsParameters findBaseSizeParameters(String baseSizeKey) {
        AsParameters parameters = spec.getParameters("bookBaseSize");
        if (parameters == null) {
            parameters = spec.getParameters(baseSizeKey);
        }
        return parameters;
    }

    private Size toBaseSize(AsParameters parameters) {
        String key = holder.keyByKeyPattern(parameters.getKeyPattern());
        AsBookParameterSizeEntry entry = (AsBookParameterSizeEntry) parameters.getParameterEntry(key);

        double height = entry.heightInInch * spec.getGlobal().getDpi();
        double width = entry.widthInInch * spec.getGlobal().getDpi();
        // If either inch product is zero, the entry's raw width and height are used as they are.
        // For example, widthInInch 8 at 300 DPI gives 2400, but a widthInInch of 0 falls back to
        // entry.width.
        if (width == 0 || height == 0) {
            width = entry.width;
            height = entry.height;
        }

        return new Size(width, height);
    }
}
