/*
 * Maps three spec parameters to typed entries: baseSizeInInch to a SizeEntry, bleedInInch to a
 * UDLREntry and cornerRadiusInInch to a DoubleValueEntry. Any other name falls through to the base
 * factory.
 */
package com.minoto.appbase.print.lpp;

import android.text.TextUtils;

import com.minoto.common.spec.AsSpecFactory;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.parameters.DoubleValueEntry;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.UDLREntry;

public class LppSpecFactory extends AsSpecFactory {

    @Override
    public BaseParameterEntry createParameterEntry(String name, String value) {
        if (TextUtils.equals("baseSizeInInch", name)) {
            return new SizeEntry(name, value);
        } else if (TextUtils.equals("bleedInInch", name)) {
            return new UDLREntry(name, value);
        } else if (TextUtils.equals("cornerRadiusInInch", name)) {
            return new DoubleValueEntry(name, value);
        }

        // Names are compared with TextUtils.equals, so a null name also reaches the base factory.
        return super.createParameterEntry(name, value);
    }
}
