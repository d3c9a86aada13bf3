/*
 * Describes a mask image by its name, width, height and four content insets. All of these are read
 * from attributes of one XML element and kept in public fields that have no getters.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class UpgradeMaskAssetEntry extends AsVariableEntry {
    /**
     * The content insets, like the size and image fields, are public and assigned only in
     * _fromXml.
     */
    public int contentBottom;
    public int contentLeft;
    public int contentRight;
    public int contentTop;
    public int height;
    public String image;
    public int width;

    public UpgradeMaskAssetEntry(String name, String type) {
        super(name, type);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        this.image = element.attributeValue("image");
        // Each size and inset is parsed with a default of 0, so a missing width or height reads as
        // 0 rather than stopping the parse.
        this.width = SafeParser.parseIntOrDefault(element.attributeValue("width"), 0);
        this.height = SafeParser.parseIntOrDefault(element.attributeValue("height"), 0);
        this.contentLeft = SafeParser.parseIntOrDefault(element.attributeValue("contentLeft"), 0);
        this.contentTop = SafeParser.parseIntOrDefault(element.attributeValue("contentTop"), 0);
        this.contentBottom = SafeParser.parseIntOrDefault(element.attributeValue("contentBottom"), 0);
        this.contentRight = SafeParser.parseIntOrDefault(element.attributeValue("contentRight"), 0);
    }
}
