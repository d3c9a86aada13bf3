/*
 * Reads a single boolean flag from the element's value attribute.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class SupportConditionEntry extends AsVariableEntry {
    private boolean value;

    public SupportConditionEntry(String name, String type) {
        super(name, type);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        // parseBooleanOrDefault is given false as its default, so an element without a value
        // attribute reads as false.
        this.value = SafeParser.parseBooleanOrDefault(element.attributeValue("value"), false);
    }

    public boolean getValue() {
        return this.value;
    }
}
