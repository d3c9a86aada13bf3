/*
 * Spec parameter holding the package number as an int, read from the XML element's "value"
 * attribute with 0 as the parser's default.
 */
package com.minoto.matrix.model;

import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class MatrixPkgNumEntry extends BaseParameterEntry {

    public int value;

    public MatrixPkgNumEntry(String name, String value) {
        super(name, value);
    }

    @Override
    protected void _fromXml(Element n) {
        super._fromXml(n);

        value = SafeParser.parseIntOrDefault(n.attributeValue("value"), 0);
    }
}
