/*
 * Computes inner-page dimensions from a spec. The base size comes from the "innerBaseSize" entry,
 * with width and height each multiplied by the spec's global dpi. Bleed comes from the
 * "innerPageBleed" entry and is added as read, without dpi scaling. Both entries are looked up
 * with the stored variables on every call, and the three size getters combine them in different
 * ways.
 */
package com.minoto.productbase.archive;

import com.minoto.common.project.Bleed;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.uilib.model.common.Size;

import java.util.Map;

public class InnerPageSize {
    private AsSpec spec;
    private Map<String, String> variables;

    public InnerPageSize(AsSpec spec, Map<String, String> variables) {
        this.spec = spec;
        this.variables = variables;
    }

    public Size getSpreadSize(){
        Bleed bleedSize = innerPageBleed();
        Size baseSize = innerBaseSize();
        // The spread is two base pages side by side plus only the outer bleed. For example, base
        // width 5 at dpi 300 gives 1500, and with left and right bleed of 10 each the spread is
        // 3010 wide.
        double width = baseSize.getWidth() * 2f + bleedSize.left + bleedSize.right;
        double height = baseSize.getHeight() + bleedSize.top + bleedSize.bottom;
        return new Size(width, height);
    }

    public Size getPageSize(){
        Bleed bleedSize = innerPageBleed();
        Size baseSize = innerBaseSize();
        double width = baseSize.getWidth() + bleedSize.left + bleedSize.right;
        double height = baseSize.getHeight() + bleedSize.top + bleedSize.bottom;
        return new Size(width, height);
    }

    /**
     * The spread area without any bleed: twice the base width by the base height.
     */
    public Size getContentSize(){
        Size baseSize = innerBaseSize();
        double width = baseSize.getWidth() * 2f;
        double height = baseSize.getHeight();
        return new Size(width, height);
    }

    public Bleed innerPageBleed(){
        // The cast assumes the spec returns a UDLREntry for this key; any other entry type throws
        // ClassCastException.
        UDLREntry parameterEntry = (UDLREntry) spec.getParameterEntry("innerPageBleed", variables);
        Bleed bleedSize = new Bleed();
        bleedSize.bottom = parameterEntry.bottom();
        bleedSize.left = parameterEntry.left();
        bleedSize.right = parameterEntry.right();
        bleedSize.top = parameterEntry.top();
        return bleedSize;
    }

    public Size innerBaseSize(){
        SizeEntry parameterEntry = (SizeEntry) spec.getParameterEntry("innerBaseSize", variables);
        double width = parameterEntry.width() * spec.getGlobal().getDpi();
        double height = parameterEntry.height() * spec.getGlobal().getDpi();
        return new Size(width, height);
    }
}
