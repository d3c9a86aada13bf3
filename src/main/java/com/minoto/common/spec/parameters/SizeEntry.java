/*
 * Parameter entry holding a width and height read from the width and height attributes after the
 * base class reads the key. Each is parsed as a double with 0 passed as the fallback, so a missing
 * attribute reads as 0.
 */
package com.minoto.common.spec.parameters;

import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class SizeEntry extends BaseParameterEntry {
	private double width;
	private double height;

	public SizeEntry(String groupId, String keyPattern) {
		super(groupId, keyPattern);
	}

	private static final long serialVersionUID = -5792640304762801161L;

	@Override
	protected void _fromXml(Element config) {
		super._fromXml(config);

		this.width = SafeParser.parseDoubleOrDefault(config.attributeValue("width"), 0);
		this.height = SafeParser.parseDoubleOrDefault(config.attributeValue("height"), 0);
	}

	public double width() {
		return width;
	}

	public double height() {
		return height;
	}

}
