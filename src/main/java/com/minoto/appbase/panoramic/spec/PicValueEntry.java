/*
 * A spec parameter entry that carries a single number, read from the node's "value" attribute.
 */
package com.minoto.appbase.panoramic.spec;

import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class PicValueEntry extends BaseParameterEntry {
    public double value;

    public PicValueEntry(String name, String defaultValue) {
        super(name, defaultValue);
    }

    @Override
    protected void _fromXml(Element node) {
        super._fromXml(node);
        // 0 is passed as the default; a dpi or width of 0 makes every pixel size that
        // PicProjectCreator derives from it 0.
        value = SafeParser.parseDoubleOrDefault(node.attributeValue("value"), 0);
    }
}
