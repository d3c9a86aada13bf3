/*
 * Describes a cover foreground made of left, middle and right images plus four padding values,
 * read from XML attributes in _fromXml after the parent has parsed its part. The padding getters
 * carry a Render prefix but return the stored values exactly as parsed, with no scaling.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.variable.AsBookVariablesEntry;

import org.dom4j.Element;

public class AsBookVariableCoverForegroundAssetEntry extends AsBookVariablesEntry {

    private String leftImage;
    private String middleImage;
    private String rightImage;
    private double paddingTop;
    private double paddingBottom;
    private double paddingLeft;
    private double paddingRight;

    public AsBookVariableCoverForegroundAssetEntry(String a_id, String a_title) {
        super(a_id, a_title);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        // The image attributes are kept as raw strings and stay null when absent.
        this.leftImage = element.attributeValue("leftImage");
        this.middleImage = element.attributeValue("middleImage");
        this.rightImage = element.attributeValue("rightImage");
        // Paddings are doubles with 0.0 as the fallback, so paddingLeft="3.5" yields 3.5 from
        // getRenderPaddingLeft.
        this.paddingTop = SafeParser.parseDoubleOrDefault(element.attributeValue("paddingTop"), 0.0);
        this.paddingBottom = SafeParser.parseDoubleOrDefault(element.attributeValue("paddingBottom"), 0.0);
        this.paddingLeft = SafeParser.parseDoubleOrDefault(element.attributeValue("paddingLeft"), 0.0);
        this.paddingRight = SafeParser.parseDoubleOrDefault(element.attributeValue("paddingRight"), 0.0);
    }

    /**
     * Returns the same number as the paddingTop attribute; no unit conversion happens in this
     * class.
     */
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
