/*
 * Finds an option group by name in the global section of the given spec.
 */
package com.minoto.common.spec;

public final class OptionGroupLookup
{
    public static AsOptionGroup findOptionGroup(AsSpec spec, String optionGroupName)
    {
        return spec.getGlobal().getOptionGroup(optionGroupName);
    }
}
