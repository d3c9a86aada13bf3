/*
 * Parameter entry that adds one numeric value. The value attribute is parsed after the base class
 * reads the key, with 0 passed as the fallback for a missing or unparsable number.
 */
package com.minoto.common.spec.parameters;

import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class DoubleValueEntry extends BaseParameterEntry {
	private double value;

	public DoubleValueEntry(String groupId, String keyPattern) {
		super(groupId, keyPattern);
	}

	private static final long serialVersionUID = 7489760620763926560L;

	@Override
	protected void _fromXml(Element config) {
		super._fromXml(config);
		this.value = SafeParser.parseDoubleOrDefault(config.attributeValue("value"), 0);
	}

	public double value() {
		return value;
	}

}
