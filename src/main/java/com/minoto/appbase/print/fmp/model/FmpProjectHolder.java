/*
 * Reads the base page size and bleed from the product spec. Products that support remote specs
 * read the "baseSize" parameter and use its width and height unchanged. Other products read
 * "printsBaseSize" in inches and multiply it by the spec's global DPI; for example, 4 by 6 inches
 * at 300 DPI gives 1200 by 1800. Both methods choose the entry through keyByKeyPattern with the
 * parameter's key pattern. The bleed is copied side by side from the "bleed" parameter.
 */
package com.minoto.appbase.print.fmp.model;

import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.common.ProductType;
import com.minoto.common.project.Bleed;
import com.minoto.common.spec.AsParameters;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.SizeInInchEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.uilib.model.common.Size;

public class FmpProjectHolder extends BasePrintProjectHolder {

    private static final long serialVersionUID = 8504479975658443510L;

    public FmpProjectHolder(ProductType productType) {
        super(productType);
    }

    @Override
    protected Size baseSize(AsSpec spec) {
        AsParameters baseSizeParams = spec
                .getParameters(ProductType.isSupportRemoteSpec(productType) ? "baseSize" : "printsBaseSize");
        String baseSizeKey = keyByKeyPattern(baseSizeParams.getKeyPattern());
        double height;
        double width;
        if (ProductType.isSupportRemoteSpec(productType)) {
            SizeEntry baseSize = (SizeEntry) baseSizeParams.getParameterEntry(baseSizeKey);
            width = baseSize.width();
            height = baseSize.height();
        } else {
            SizeInInchEntry baseSize = (SizeInInchEntry) baseSizeParams.getParameterEntry(baseSizeKey);
            // Inch values become DPI-scaled values here, e.g. a height of 6 at 300 DPI gives 1800.
            height = baseSize.height() * spec.getGlobal().getDpi();
            width = baseSize.width() * spec.getGlobal().getDpi();
        }
        Size size = new Size(width, height);
        return size;
    }

    @Override
    protected Bleed bleed(AsSpec spec) {
        // Bleed is read from the same parameter name whether or not the product supports remote
        // specs.
        final String KEY_BLEED = "bleed";
        AsParameters bleedParams = spec.getParameters(KEY_BLEED);
        String bleedKey = keyByKeyPattern(bleedParams.getKeyPattern());
        UDLREntry bleedEntry = (UDLREntry) bleedParams.getParameterEntry(bleedKey);

        Bleed bleed = new Bleed();
        bleed.bottom = bleedEntry.bottom();
        bleed.left = bleedEntry.left();
        bleed.right = bleedEntry.right();
        bleed.top = bleedEntry.top();
        return bleed;
    }
}
