/*
 * Parameter entry that decodes the "color" attribute of its XML element into an int through
 * ColorUtils and exposes it via getColor; ArtSpecFactory builds it for the matteStyleColor
 * parameter key.
 */
package com.minoto.wallart.model.spec;

import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.utils.ColorUtils;

import org.dom4j.Element;

public class MatteStyleColorEntry extends BaseParameterEntry {

    private int color;

    public MatteStyleColorEntry(String key, String type) {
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
