/*
 * Keeps the value attribute of its element as a plain string, on top of the data the base entry
 * reads; it is null when the attribute is absent.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.common.spec.variable.AsVariableEntry;

import org.dom4j.Element;

public class SizeCommentEntry extends AsVariableEntry {
    private String value;

    public SizeCommentEntry(String name, String type) {
        super(name, type);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        this.value = element.attributeValue("value");
    }

    public String getValue() {
        return this.value;
    }
}
