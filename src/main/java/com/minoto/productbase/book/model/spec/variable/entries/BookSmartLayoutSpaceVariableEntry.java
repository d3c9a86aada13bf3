/*
 * Reads horizontal and vertical spacing for smart layout from XML as doubles, extending the common
 * AsVariableEntry rather than the book base entry.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class BookSmartLayoutSpaceVariableEntry extends AsVariableEntry {

    private double horizontalSpace;
    private double verticalSpace;

    public BookSmartLayoutSpaceVariableEntry(String a_id, String a_title) {
        super(a_id, a_title);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        // Both spacings are parsed as doubles with 0.0 passed as the default, so
        // horizontalSpace="4" gives 4.0.
        this.horizontalSpace = SafeParser.parseDoubleOrDefault(element.attributeValue("horizontalSpace"), 0.0);
        this.verticalSpace = SafeParser.parseDoubleOrDefault(element.attributeValue("verticalSpace"), 0.0);
    }

    public double getHorizontalSpace() {
        return horizontalSpace;
    }

    public double getVerticalSpace() {
        return verticalSpace;
    }
}
