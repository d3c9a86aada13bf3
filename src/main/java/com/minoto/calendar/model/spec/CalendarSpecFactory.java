package com.minoto.calendar.model.spec;

import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpecFactory;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.SizeInInchEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.spec.variable.AsVariableEntry;

/**
 * Maps spec parameter and variable names to the entry classes that parse them, and falls back to
 * AsSpecFactory for any other name. The product type given at construction affects only baseSize.
 * That parameter becomes a SizeEntry for products that support remote specs and a SizeInInchEntry
 * for all others.
 */
public class CalendarSpecFactory extends AsSpecFactory {

    private ProductType productType;

    public CalendarSpecFactory(ProductType productType) {
        this.productType = productType;
    }

    @Override
    public BaseParameterEntry createParameterEntry(String name, String valueString) {
        if ("baseSize".equals(name)) {
            // The check runs on every call, so the same factory always picks the same baseSize
            // class for its product type.
            if(ProductType.isSupportRemoteSpec(productType)) {
                return new SizeEntry(name, valueString);
            } else {
                return new SizeInInchEntry(name, valueString);
            }
        } else if ("canvasBorderThickness".equals(name)) {
            return new CalendarBorderSizeEntry(name, valueString);
        } else if ("pageBleed".equals(name)) {
            // pageBleed is parsed by plain UDLREntry, unlike canvasBorderThickness, which gets its
            // own subclass.
            return new UDLREntry(name, valueString);
        } else if ("calendarArea".equals(name)) {
            return new CalendarAreaEntry(name, valueString);
        } else  {
            return super.createParameterEntry(name, valueString);
        }
    }

    @Override
    public AsVariableEntry createVariablesEntry(String name, String valueString) {
        // 封面和内页前景图格式一致
        if ("calendarForegroundAssets".equals(name) || "calendarCoverForegroundAssets".equals(name) || "calendarPreviewForegroundAssets".equals(name)) {
            return new CalendarForegroundAssetsEntry(name, valueString);
        } else {
            return super.createVariablesEntry(name, valueString);
        }
    }
}
