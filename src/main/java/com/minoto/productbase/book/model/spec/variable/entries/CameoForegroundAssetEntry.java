/*
 * Holds a cameo foreground image name and four double paddings read from XML attributes. It has
 * the same fields and parsing as AsBookVariableCameoForegroundAssetEntry but is based directly on
 * AsVariableEntry.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class CameoForegroundAssetEntry extends AsVariableEntry {
    private String image;
    private double paddingTop;
    private double paddingBottom;
    private double paddingLeft;
    private double paddingRight;

    public CameoForegroundAssetEntry(String a_id, String a_title) {
        super(a_id, a_title);
    }

    @Override
    protected void _fromXml(Element element) {
        // Runs the parent's parsing before reading this class's own attributes.
        super._fromXml(element);
        // Null when the element has no image attribute.
        this.image = element.attributeValue("image");
        // Paddings parse as doubles with 0.0 as the fallback; paddingRight="2.25" gives 2.25.
        this.paddingTop = SafeParser.parseDoubleOrDefault(element.attributeValue("paddingTop"), 0.0);
        this.paddingBottom = SafeParser.parseDoubleOrDefault(element.attributeValue("paddingBottom"), 0.0);
        this.paddingLeft = SafeParser.parseDoubleOrDefault(element.attributeValue("paddingLeft"), 0.0);
        this.paddingRight = SafeParser.parseDoubleOrDefault(element.attributeValue("paddingRight"), 0.0);
    }

    public double getPaddingTop() {
        return paddingTop;
    }


    public double getPaddingBottom() {
        return paddingBottom;
    }

    public double getPaddingLeft() {
        return paddingLeft;
    }

    public double getPaddingRight() {
        return paddingRight;
    }

    public String getImage() {
        return image;
    }
}
