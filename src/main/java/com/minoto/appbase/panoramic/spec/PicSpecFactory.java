/*
 * Maps spec parameter names to entry classes: dpi and widthInInch become PicValueEntry,
 * bleedInInch becomes UDLREntry, and any other name falls to the base factory.
 */
package com.minoto.appbase.panoramic.spec;

import com.minoto.common.spec.AsSpecFactory;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.parameters.UDLREntry;

public class PicSpecFactory extends AsSpecFactory {
    @Override
    public BaseParameterEntry createParameterEntry(String name, String defaultValue) {
        // PicProjectCreator casts lookups of exactly these names, so they must stay in step with
        // its casts.
        if ("dpi".equals(name) || "widthInInch".equals(name)) {
            return new PicValueEntry(name, defaultValue);
        } else if ("bleedInInch".equals(name)) {
            return new UDLREntry(name, defaultValue);
        }
        return super.createParameterEntry(name, defaultValue);
    }
}
