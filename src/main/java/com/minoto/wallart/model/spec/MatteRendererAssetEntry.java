/*
 * Reads the matte asset's image reference from the "image" attribute after the base entry parses
 * its element; ArtSpecFactory creates it for frameMatteAssets.
 */
package com.minoto.wallart.model.spec;

import com.minoto.common.spec.variable.AsVariableEntry;

import org.dom4j.Element;

public class MatteRendererAssetEntry extends AsVariableEntry {
    private static final long serialVersionUID = 2591932162361053092L;
    public String image;

    public MatteRendererAssetEntry(String key, String type) {
        super(key, type);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        image = element.attributeValue("image");
    }
}
