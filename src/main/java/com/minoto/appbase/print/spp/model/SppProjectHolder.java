/*
 * Reads this product's base page size and bleed from an AsSpec, looking up the entry for the
 * holder's key in each named parameter set. Products with remote spec support read the size from
 * the baseSize set as given. Other products read printsBaseSize in inches and multiply it by the
 * spec's global DPI.
 */
package com.minoto.appbase.print.spp.model;

import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.common.ProductType;
import com.minoto.common.project.Bleed;
import com.minoto.common.spec.AsParameters;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.SizeInInchEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.uilib.model.common.Size;

public class SppProjectHolder extends BasePrintProjectHolder {

    private static final long serialVersionUID=-531573542583394909L;

    public SppProjectHolder(ProductType productType) {
        super(productType);
    }

    @Override
    protected Size baseSize(AsSpec spec) {
        // The same remote-spec test picks both the parameter name here and the entry type below,
        // so the two must stay in step: a remote spec holds SizeEntry values and a local one holds
        // SizeInInchEntry values, and a mismatch fails the cast.
        String parameterName = ProductType.isSupportRemoteSpec(productType)? "baseSize" : "printsBaseSize";
        AsParameters parameter = spec.getParameters(parameterName);
        String paramKey = keyByKeyPattern(parameter.getKeyPattern());
        double height = 0;
        double width = 0;
        if (ProductType.isSupportRemoteSpec(productType)) {
            SizeEntry pair = (SizeEntry) parameter.getParameterEntry(paramKey);
            width = pair.width();
            height = pair.height();
        } else {
            SizeInInchEntry pair = (SizeInInchEntry) parameter.getParameterEntry(paramKey);
            // For example, 4 x 6 inches at 300 DPI give 1200 x 1800.
            height = pair.height() * spec.getGlobal().getDpi();
            width = pair.width() * spec.getGlobal().getDpi();
        }
        return new Size(width, height);
    }

    @Override
    protected Bleed bleed(AsSpec spec) {
        AsParameters parameter = spec.getParameters("bleed");
        String paramKey = keyByKeyPattern(parameter.getKeyPattern());
        UDLREntry pair = (UDLREntry) parameter.getParameterEntry(paramKey);
        Bleed bleed = new Bleed();
        bleed.bottom = pair.bottom();
        bleed.left = pair.left();
        bleed.right = pair.right();
        bleed.top = pair.top();
        return bleed;
    }
}
