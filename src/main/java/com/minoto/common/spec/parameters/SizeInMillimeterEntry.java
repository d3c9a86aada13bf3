/*
 * Parameter entry for a size in millimetres, read from the width and height attributes after the
 * base class reads the key. Each is parsed as a double with 0 passed as the fallback.
 */
package com.minoto.common.spec.parameters;

import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class SizeInMillimeterEntry extends BaseParameterEntry {
	private double width; // 毫米
	private double height; // 毫米


	/**
	 * The first argument becomes the group id in the base class.
	 */
	public SizeInMillimeterEntry(String key, String keyPattern) {
		super(key, keyPattern);
	}

	private static final long serialVersionUID = -3208022180561074580L;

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
