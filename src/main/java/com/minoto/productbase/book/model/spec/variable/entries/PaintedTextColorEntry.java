/*
 * Reads a color string from the element's value attribute and keeps both the raw text and a local
 * form in which the 0x prefix becomes #.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.common.spec.variable.AsVariableEntry;

import org.dom4j.Element;

public class PaintedTextColorEntry extends AsVariableEntry {
    private String localValue;
    private String value;

    public PaintedTextColorEntry(String name, String type) {
        super(name, type);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        String attributeValue = element.attributeValue("value");
        this.value = attributeValue;
        // Only a value starting with 0x is rewritten, so 0xFF8800 gives #FF8800, while #FF8800
        // passes through unchanged. replace swaps every occurrence of 0x, not only the prefix.
        if (attributeValue.startsWith("0x")) {
            this.localValue = this.value.replace("0x", "#");
        } else {
            this.localValue = this.value;
        }
    }

    public String getValue() {
        return this.value;
    }

    public String getLocalValue() {
        return this.localValue;
    }
}
