/*
 * Reads a cover asset's image, thumbnail URL and an integer order from XML after the parent's
 * parsing.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class CoverAssetEntry extends AsVariableEntry {

    private String coverimage;
    private String thumbnailUrl;
    private String color;
    private int order;

    public CoverAssetEntry(String a_id, String a_title) {
        super(a_id, a_title);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        // coverimage and thumbnailUrl stay null when their attributes are absent.
        this.coverimage = element.attributeValue("coverimage");
        this.thumbnailUrl = element.attributeValue("thumbnailUrl");
        // Parsed as an int with 0 passed as the default; order="3" gives 3.
        this.order = SafeParser.parseIntOrDefault(element.attributeValue("order"), 0);
    }

    public String getCoverimage() {
        return coverimage;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getOrder() {
        return order;
    }
}
