/*
 * Stores the raw value attribute of its XML element as a string after the parent parses its part;
 * it is null when the attribute is absent.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.productbase.book.model.spec.variable.AsBookVariablesEntry;

import org.dom4j.Element;

public class AsBookVariableSizeCommentEntry extends AsBookVariablesEntry {

    private String value;

    public AsBookVariableSizeCommentEntry(String a_id, String a_title) {
        super(a_id, a_title);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        this.value = element.attributeValue("value");
    }

    public String getValue() {
        return value;
    }
}
