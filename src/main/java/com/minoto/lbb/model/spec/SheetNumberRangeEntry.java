/*
 * Parameter entry that reads a whole-number range from the min and max attributes of its XML
 * element. Base class parsing runs first, and 0 is passed as the default for either attribute.
 */
package com.minoto.lbb.model.spec;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

public class SheetNumberRangeEntry extends AsBookParameterEntry {

    public SheetNumberRangeEntry(final String key, final String def) {
        super(key, def);
    }

    @Override
    protected void _fromXml(Element rectElement) {
        super._fromXml(rectElement);
        min = SafeParser.parseIntOrDefault(rectElement.attributeValue("min"), 0);
        max = SafeParser.parseIntOrDefault(rectElement.attributeValue("max"), 0);
    }

    /**
     * Both bounds stay 0 until _fromXml has run.
     */
    private int min;
    private int max;

    public int getMin() {
        return this.min;
    }

    public int getMax() {
        return this.max;
    }

}
