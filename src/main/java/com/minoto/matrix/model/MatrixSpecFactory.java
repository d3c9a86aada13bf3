/*
 * Maps spec parameter and variable names to matrix entry types, passing any other name to the base
 * factory.
 */
package com.minoto.matrix.model;

import android.text.TextUtils;

import com.minoto.common.spec.AsSpecFactory;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.parameters.DoubleValueEntry;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.common.spec.variable.RenderAssetEntry;

public class MatrixSpecFactory extends AsSpecFactory {

    @Override
    public BaseParameterEntry createParameterEntry(String name, String value) {
        if (TextUtils.equals("baseSizeInInch", name)) {
            return new SizeEntry(name, value);
        } else if (TextUtils.equals("bleedInInch", name)) {
            return new UDLREntry(name, value);
        } else if (TextUtils.equals("cornerRadiusInInch", name)) {
            return new DoubleValueEntry(name, value);
        } else if (TextUtils.equals("packageNumber", name)) {
            // The casts to MatrixPkgNumEntry for "packageNumber" rely on this mapping. The
            // SizeEntry and UDLREntry casts in MatrixProjectHolder rely on it too, for the size
            // and bleed names.
            return new MatrixPkgNumEntry(name, value);
        }

        return super.createParameterEntry(name, value);
    }

    @Override
    public AsVariableEntry createVariablesEntry(String name, String value) {
        if (TextUtils.equals("FaceAsset", name)) {
            // MatrixProjectHolder.renderAssetEntry casts the "FaceAsset" variable to
            // RenderAssetEntry, which this branch provides.
            return new RenderAssetEntry(name, value);
        }

        return super.createVariablesEntry(name, value);
    }
}
