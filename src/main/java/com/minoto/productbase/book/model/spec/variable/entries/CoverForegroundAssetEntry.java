/*
 * Describes a cover foreground of left, middle and right images and four double paddings read from
 * XML. It mirrors AsBookVariableCoverForegroundAssetEntry but is built on AsVariableEntry. The
 * Render-prefixed getters hand back the parsed paddings with no conversion.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class CoverForegroundAssetEntry extends AsVariableEntry {

    private String leftImage;
    private String middleImage;
    private String rightImage;
    private double paddingTop;
    private double paddingBottom;
    private double paddingLeft;
    private double paddingRight;

    public CoverForegroundAssetEntry(String a_id, String a_title) {
        super(a_id, a_title);
    }

    @Override
    protected void _fromXml(Element element) {
        // The parent parsing comes first so the base fields are set before these attributes are
        // read.
        super._fromXml(element);
        // Image names stay raw strings and are null when an attribute is absent.
        this.leftImage = element.attributeValue("leftImage");
        this.middleImage = element.attributeValue("middleImage");
        this.rightImage = element.attributeValue("rightImage");
        // Each padding is a double with 0.0 passed as the default; paddingBottom="1.5" gives 1.5
        // from getRenderPaddingBottom.
        this.paddingTop = SafeParser.parseDoubleOrDefault(element.attributeValue("paddingTop"), 0.0);
        this.paddingBottom = SafeParser.parseDoubleOrDefault(element.attributeValue("paddingBottom"), 0.0);
        this.paddingLeft = SafeParser.parseDoubleOrDefault(element.attributeValue("paddingLeft"), 0.0);
        this.paddingRight = SafeParser.parseDoubleOrDefault(element.attributeValue("paddingRight"), 0.0);
    }

    public double getRenderPaddingTop() {
        return paddingTop;
    }

    public double getRenderPaddingBottom() {
        return paddingBottom;
    }

    public double getRenderPaddingLeft() {
        return paddingLeft;
    }

    public double getRenderPaddingRight() {
        return paddingRight;
    }

    public String getLeftImage() {
        return leftImage;
    }

    public String getMiddleImage() {
        return middleImage;
    }

    public String getRightImage() {
        return rightImage;
    }
}
