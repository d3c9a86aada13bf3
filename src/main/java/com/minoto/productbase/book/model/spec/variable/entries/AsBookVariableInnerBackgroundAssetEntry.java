/*
 * Holds an inner background made of left, right and full images plus two sets of four integer edge
 * values, the paddings and the exp values. All of them are read from XML attributes in _fromXml
 * after the parent parses its share. Each set is parsed on its own, so the class draws no link
 * between a padding and the exp value of the same edge. The getters return the parsed numbers
 * unchanged.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.variable.AsBookVariablesEntry;

import org.dom4j.Element;

public class AsBookVariableInnerBackgroundAssetEntry extends AsBookVariablesEntry {

    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    private String leftImage;
    private String rightImage;
    private String fullImage;
    private int expTop;
    private int expBottom;
    private int expLeft;
    private int expRight;

    public AsBookVariableInnerBackgroundAssetEntry(String a_id, String a_title) {
        super(a_id, a_title);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        // The image attributes stay null when absent, and no check ensures that any of the three
        // is given.
        this.leftImage = element.attributeValue("leftImage");
        this.rightImage = element.attributeValue("rightImage");
        this.fullImage = element.attributeValue("fullImage");
        // Unlike the cover entries, these paddings are ints, parsed with 0 passed as the fallback,
        // so paddingTop="8" gives 8.
        this.paddingTop = SafeParser.parseIntOrDefault(element.attributeValue("paddingTop"), 0);
        this.paddingBottom = SafeParser.parseIntOrDefault(element.attributeValue("paddingBottom"), 0);
        this.paddingLeft = SafeParser.parseIntOrDefault(element.attributeValue("paddingLeft"), 0);
        this.paddingRight = SafeParser.parseIntOrDefault(element.attributeValue("paddingRight"), 0);

        // The exp values use the same int parsing and the same 0 fallback as the paddings.
        this.expTop = SafeParser.parseIntOrDefault(element.attributeValue("expTop"), 0);
        this.expBottom = SafeParser.parseIntOrDefault(element.attributeValue("expBottom"), 0);
        this.expLeft = SafeParser.parseIntOrDefault(element.attributeValue("expLeft"), 0);
        this.expRight = SafeParser.parseIntOrDefault(element.attributeValue("expRight"), 0);
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public String getLeftImage() {
        return leftImage;
    }

    public String getRightImage() {
        return rightImage;
    }

    public String getFullImage() {
        return fullImage;
    }


    public int getExpTop() {
        return expTop;
    }

    public int getExpBottom() {
        return expBottom;
    }

    public int getExpLeft() {
        return expLeft;
    }

    public int getExpRight() {
        return expRight;
    }
}
