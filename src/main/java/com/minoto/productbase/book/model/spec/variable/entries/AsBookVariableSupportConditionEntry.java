/*
 * Parses one boolean value attribute from XML, with false passed as the fallback, and exposes it
 * through getValue.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.variable.AsBookVariablesEntry;

import org.dom4j.Element;

public class AsBookVariableSupportConditionEntry extends AsBookVariablesEntry {

    private boolean value;

    public AsBookVariableSupportConditionEntry(String a_id, String a_title) {
        super(a_id, a_title);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        this.value = SafeParser.parseBooleanOrDefault(element.attributeValue("value"), false);
    }

    /**
     * Returns false until _fromXml has run, since that is the field's Java default.
     */
    public boolean getValue() {
        return value;
    }
}
