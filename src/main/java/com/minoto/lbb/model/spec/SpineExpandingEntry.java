/*
 * Parameter entry holding two decimal amounts, read from the expandingOverBackcover and
 * expandingOverFrontcover attributes of its XML element. Each uses 0.0 as the default passed to
 * the parser. The getters only expose the values stored by _fromXml.
 */
package com.minoto.lbb.model.spec;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

public class SpineExpandingEntry extends AsBookParameterEntry {

    public SpineExpandingEntry(String key, String def) {
        super(key, def);
    }

    public double getExpandingOverBackCover() {
        return expandingOverBackcover;
    }

    public double getExpandingOverFrontCover() {
        return expandingOverFrontcover;
    }

    @Override
    protected void _fromXml(Element element) {
        // Base parsing comes first, and the two extra attributes are then read from the same
        // element.
        super._fromXml(element);

        expandingOverBackcover = SafeParser.parseDoubleOrDefault(element.attributeValue("expandingOverBackcover"), 0.0);
        expandingOverFrontcover = SafeParser.parseDoubleOrDefault(element.attributeValue("expandingOverFrontcover"), 0.0);
    }

    /**
     * Both stay 0.0 until _fromXml runs.
     */
    private double expandingOverBackcover;
    private double expandingOverFrontcover;
}
