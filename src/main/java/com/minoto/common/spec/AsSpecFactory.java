/*
 * Creates parameter, variable and option group entries. AsParameters and AsOptionGroup build their
 * entries through it rather than with constructors, so a subclass can override these methods to
 * return its own entry subtypes.
 */
package com.minoto.common.spec;

import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.variable.AsVariableEntry;

public class AsSpecFactory {

    public BaseParameterEntry createParameterEntry(String id, String keyPattern) {
        return new BaseParameterEntry(id, keyPattern);
    }

    public AsVariableEntry createVariablesEntry(String id, String keyPattern) {
        return new AsVariableEntry(id, keyPattern);
    }

    public AsOptionGroupEntry createOptionGroupEntry(String id) {
        return new AsOptionGroupEntry(id);
    }
}
