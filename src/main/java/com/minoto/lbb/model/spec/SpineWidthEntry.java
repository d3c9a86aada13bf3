/*
 * Parameter entry holding a spine width base value and an additional value. Both are read as
 * decimals from attributes of its XML element, with 0.0 as the default passed to the parser. The
 * base class parses the element first.
 */
package com.minoto.lbb.model.spec;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

public class SpineWidthEntry extends AsBookParameterEntry {

    public SpineWidthEntry(String key, String def) {
        super(key, def);
    }

    @Override
    protected void _fromXml(Element rectElement) {
        super._fromXml(rectElement);
        baseValue = SafeParser.parseDoubleOrDefault(rectElement.attributeValue("baseValue"), 0.0);
        // The attribute name is looked up exactly as written, so the XML must spell it the same
        // way.
        addtionalValue = SafeParser.parseDoubleOrDefault(rectElement.attributeValue("addtionalValue"), 0.0);
    }

    /**
     * Both fields read 0.0 until _fromXml has run.
     */
    private double baseValue;
    private double addtionalValue;

    public double getBaseValue() {
        return this.baseValue;
    }

    public double getAddtionalValue() {
        return this.addtionalValue;
    }

}
