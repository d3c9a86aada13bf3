/*
 * Keeps a text color string as read from XML, along with a local copy that uses # instead of 0x.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.productbase.book.model.spec.variable.AsBookVariablesEntry;

import org.dom4j.Element;

public class AsBookVariablePaintedTextColorEntry extends AsBookVariablesEntry {

    private String value;
    private String localValue;

    public AsBookVariablePaintedTextColorEntry(String a_id, String a_title) {
        super(a_id, a_title);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        // The element must carry a value attribute, since the prefix check below calls a method on
        // the result.
        this.value = element.attributeValue("value");

        // "0x" prefixed colors become "#" prefixed for local use
        if(this.value.startsWith("0x")){
            // replace acts on every "0x" occurrence, not just the prefix; "0x12AB34" becomes
            // "#12AB34".
            this.localValue = this.value.replace("0x", "#");
        }else{
            this.localValue = this.value;
        }
    }

    public String getValue() {
        return value;
    }

    public String getLocalValue() {
        return localValue;
    }
}
