/*
 * Variable-entry counterpart of MatteStyleColorEntry: it decodes the "color" attribute through
 * ColorUtils after base parsing, and ArtSpecFactory creates it for matteStyleColor among the
 * variables.
 */
package com.minoto.wallart.model.spec;

import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.common.utils.ColorUtils;

import org.dom4j.Element;

public class MatteStyleColorVariableEntry extends AsVariableEntry {

    private int color;

    public MatteStyleColorVariableEntry(String key, String type) {
        super(key,type);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        color = ColorUtils.decodeColor(element.attributeValue("color"));
    }

    public int  getColor() {
        return color;
    }


}
