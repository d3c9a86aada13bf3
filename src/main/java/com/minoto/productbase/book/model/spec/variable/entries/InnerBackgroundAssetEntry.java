/*
 * Holds an inner background asset read from one XML element: left, right and full image names,
 * plus four padding values and four exp insets. _fromXml first lets the base entry read its shared
 * data, then copies the three image attributes as raw strings and parses the eight integers with
 * SafeParser.parseIntOrDefault, using 0 as the default for each.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class InnerBackgroundAssetEntry extends AsVariableEntry {
    /**
     * The four exp insets are public fields that callers read directly. The padding values are
     * private and reached only through getters. All eight are assigned only in _fromXml.
     */
    public int expBottom;
    public int expLeft;
    public int expRight;
    public int expTop;
    private String fullImage;
    private String leftImage;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private String rightImage;

    public InnerBackgroundAssetEntry(String name, String type) {
        super(name, type);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        // Image attributes are stored exactly as given, so an attribute missing from the element
        // leaves its field null.
        this.leftImage = element.attributeValue("leftImage");
        this.rightImage = element.attributeValue("rightImage");
        this.fullImage = element.attributeValue("fullImage");
        // Each of the eight integers falls back to 0, so an element with no padding or exp
        // attributes yields an asset with all insets at 0.
        this.paddingTop = SafeParser.parseIntOrDefault(element.attributeValue("paddingTop"), 0);
        this.paddingBottom = SafeParser.parseIntOrDefault(element.attributeValue("paddingBottom"), 0);
        this.paddingLeft = SafeParser.parseIntOrDefault(element.attributeValue("paddingLeft"), 0);
        this.paddingRight = SafeParser.parseIntOrDefault(element.attributeValue("paddingRight"), 0);
        this.expTop = SafeParser.parseIntOrDefault(element.attributeValue("expTop"), 0);
        this.expBottom = SafeParser.parseIntOrDefault(element.attributeValue("expBottom"), 0);
        this.expLeft = SafeParser.parseIntOrDefault(element.attributeValue("expLeft"), 0);
        this.expRight = SafeParser.parseIntOrDefault(element.attributeValue("expRight"), 0);
    }

    public int getPaddingTop() {
        return this.paddingTop;
    }

    public int getPaddingBottom() {
        return this.paddingBottom;
    }

    public int getPaddingLeft() {
        return this.paddingLeft;
    }

    public int getPaddingRight() {
        return this.paddingRight;
    }

    public String getLeftImage() {
        return this.leftImage;
    }

    public String getRightImage() {
        return this.rightImage;
    }

    public String getFullImage() {
        return this.fullImage;
    }
}
