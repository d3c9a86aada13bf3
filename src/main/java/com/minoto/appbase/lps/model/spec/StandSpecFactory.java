/*
 * Chooses the concrete entry class for spec parameters and variables by their name. A spec built
 * through this factory gets an inch-based size entry, a plain size entry, edge (UDLR) entries for
 * both bleed parameters, and StandAssetsEntry objects for the four asset variables. Any other name
 * goes to the AsSpecFactory defaults.
 */
package com.minoto.appbase.lps.model.spec;

import com.minoto.common.spec.AsSpecFactory;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.SizeInInchEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.spec.variable.AsVariableEntry;

public class StandSpecFactory extends AsSpecFactory
{

    @Override
    public BaseParameterEntry createParameterEntry(String name, String value)
    {
        // Each comparison puts the literal first, so a null name throws nothing here and reaches
        // the base factory.
        if ("baseSize".equals(name)) return new SizeInInchEntry(name, value);
        if ("frameBaseSize".equals(name)) return new SizeEntry(name, value);
        if ("pageBleed".equals(name)) return new UDLREntry(name, value);
        if ("bleed".equals(name)) return new UDLREntry(name, value);
        return super.createParameterEntry(name, value);
    }
    
    @Override
    public AsVariableEntry createVariablesEntry(String name, String value)
    {
        // Portrait, landscape and both preview variants share one entry type, so their image and
        // coordinate attributes are parsed the same way.
        if ("portraitAssets".equals(name) ||
            "landscapeAssets".equals(name) ||
            "portraitPreviewAssets".equals(name) ||
            "landscapePreviewAssets".equals(name)) {
            return new StandAssetsEntry(name, value);
        }
        return super.createVariablesEntry(name, value);
    }
}
