/*
 * Variable entry for woodBaseAssets that stores the "image" attribute of its XML element after the
 * base entry has parsed it.
 */
package com.minoto.wallart.model.spec;

import com.minoto.common.spec.variable.AsVariableEntry;

import org.dom4j.Element;

public class WoodBaseAssetEntry extends AsVariableEntry {
    public String image;

    public WoodBaseAssetEntry(String key, String type) {
        super(key, type);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        image = element.attributeValue("image");
    }
}
