/*
 * Makes spec parameter entries for print products. Three keys get entry types of their own, and
 * every other key is left to AsSpecFactory.
 */
package com.minoto.appbase.print;

import com.minoto.common.spec.AsSpecFactory;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.SizeInInchEntry;
import com.minoto.common.spec.parameters.UDLREntry;

public class PrintSpecFactory extends AsSpecFactory {
    @Override
    public BaseParameterEntry createParameterEntry(String key, String value) {
        // Keys are compared with equals, so a match must be exact and is case-sensitive.
        if ("bleed".equals(key)) {
            return new UDLREntry(key, value);
        }
        else if ("printsBaseSize".equals(key)) {
            return new SizeInInchEntry(key, value);
        }
        else if ("baseSize".equals(key)) {
            return new SizeEntry(key, value);
        }

        return super.createParameterEntry(key, value);
    }
}
