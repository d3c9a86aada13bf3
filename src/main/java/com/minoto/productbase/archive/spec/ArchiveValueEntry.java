/*
 * A parameter entry that, after the parent's XML parsing, also reads a numeric "value" attribute
 * into a double.
 */
package com.minoto.productbase.archive.spec;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

public class ArchiveValueEntry extends AsBookParameterEntry {
    public double value;

    public ArchiveValueEntry(String key, String type) {
        super(key, type);
    }

    @Override
    protected void _fromXml(Element el) {
        super._fromXml(el);
        // The 0 passed here is the fallback given to the parser for a missing or unparseable
        // attribute.
        value = SafeParser.parseDoubleOrDefault(el.attributeValue("value"), 0);
    }
}
