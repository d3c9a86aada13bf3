/*
 * Reads a cover asset's image, thumbnail URL and color as raw strings from an XML element after
 * the parent's own parsing; the getters return them unchanged.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.productbase.book.model.spec.variable.AsBookVariablesEntry;

import org.dom4j.Element;

public class AsBookVariableCoverAssetEntry extends AsBookVariablesEntry {

    private String coverimage;
    private String thumbnailUrl;
    private String color;

    public AsBookVariableCoverAssetEntry(String a_id, String a_title) {
        super(a_id, a_title);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        // Nothing is parsed or checked: a missing attribute leaves its field null, and present
        // values keep their original text.
        this.coverimage = element.attributeValue("coverimage");
        this.thumbnailUrl = element.attributeValue("thumbnailUrl");
        this.color = element.attributeValue("color");
    }

    public String getCoverimage() {
        return coverimage;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getColor() {
        return color;
    }
}
