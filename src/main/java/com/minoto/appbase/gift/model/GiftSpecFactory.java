/*
 * Extends the base spec factory so the gift spec's size option group, frame parameters and frame
 * variables parse into the entry classes GiftProjectHolder casts to; any other type falls through
 * to the superclass.
 */
package com.minoto.appbase.gift.model;

import android.text.TextUtils;

import com.minoto.common.spec.AsSpecFactory;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.common.spec.global.OptionGroupSizeEntry;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.SizeInInchEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.common.spec.variable.ForegroundAssetEntry;

public class GiftSpecFactory extends AsSpecFactory {

    @Override
    public AsOptionGroupEntry createOptionGroupEntry(String path) {
        // Only the "size" path gets an OptionGroupSizeEntry.
        if (TextUtils.equals(path, "size")) {
            return new OptionGroupSizeEntry(path);
        }
        return super.createOptionGroupEntry(path);
    }


    @Override
    public BaseParameterEntry createParameterEntry(String paramsType, String path) {
        // "baseSize" holds inches and "frameBaseSize" holds ready sizes;
        // GiftProjectHolder.baseSize casts each to the class chosen here, so remapping either one
        // breaks that cast.
        if ("baseSize".equals(paramsType)) {
            return new SizeInInchEntry(paramsType, path);
        } else if ("frameBaseSize".equals(paramsType)) {
            return new SizeEntry(paramsType, path);
        } else if ("bleed".equals(paramsType)) {
            // The three UDLR types feed bleed, frame border and inner border; GiftProjectHolder
            // looks "boardInFrame" up under exactly this name.
            return new UDLREntry(paramsType, path);
        } else if ("frameBorderThickness".equals(paramsType)) {
            return new UDLREntry(paramsType, path);
        } else if ("boardInFrame".equals(paramsType)) {
            return new UDLREntry(paramsType, path);
        }
        return super.createParameterEntry(paramsType, path);
    }


    @Override
    public AsVariableEntry createVariablesEntry(String variableType, String path) {
        // These must match the names GiftProjectHolder and option code request, and their casts to
        // the returned classes.
        if (TextUtils.equals("frameForegroundAssets", variableType)) {
            return new ForegroundAssetEntry(variableType, path);
        } else if (TextUtils.equals("optionAssets", variableType)) {
            return new OptionsVariableAssetEntry(variableType, path);
        }
        return super.createVariablesEntry(variableType, path);
    }

}
