/*
 * Maps spec keys to typed entry objects for this product. Four inch-based parameter keys and two
 * asset variable keys are handled here, and every other key goes to the base factory. Parameter
 * keys become a size, a four-sided or a single-double entry, and the two asset keys become
 * render-asset entries.
 */
package com.minoto.appbase.lsc.model.spec;

import android.text.TextUtils;

import com.minoto.common.spec.AsSpecFactory;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.parameters.DoubleValueEntry;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.common.spec.variable.RenderAssetEntry;

public class LscSpecFactory extends AsSpecFactory {
    @Override
    public BaseParameterEntry createParameterEntry(String key, String value) {
        // Key matching is exact and case-sensitive. A null key matches none of these literals and
        // falls through to the superclass.
        if (TextUtils.equals("baseSizeInInch", key)) {
            return new SizeEntry(key, value);
        }
        if (TextUtils.equals("bleedInInch", key)) {
            return new UDLREntry(key, value);
        }
        if (TextUtils.equals("cornerRadiusInInch", key)) {
            return new DoubleValueEntry(key, value);
        }
        if (TextUtils.equals("thicknessInInch", key)) {
            return new DoubleValueEntry(key, value);
        }

        return super.createParameterEntry(key, value);
    }

    @Override
    public AsVariableEntry createVariablesEntry(String key, String value) {
        if (!TextUtils.equals("lscFaceAsset", key) && !TextUtils.equals("lscBackAsset", key)) {
            return super.createVariablesEntry(key, value);
        }
        return new RenderAssetEntry(key, value);
    }
}
