/*
 * Parameter entry for a size given in inches. After the base class reads the key, the widthInInch
 * and heightInInch attributes are parsed as doubles with 0 as the fallback, and width() and
 * height() return them.
 */
package com.minoto.common.spec.parameters;

import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class SizeInInchEntry extends BaseParameterEntry {

	/**
	 * The first argument is stored as the group id by the base constructor.
	 */
	public SizeInInchEntry(String key, String keyPattern) {
		super(key, keyPattern);
	}

	private static final long serialVersionUID = -3208022180561074580L;

	private double widthInInch;
	private double heightInInch;

	@Override
	protected void _fromXml(Element config) {
		super._fromXml(config);

		this.widthInInch = SafeParser.parseDoubleOrDefault(config.attributeValue("widthInInch"), 0);
		this.heightInInch = SafeParser.parseDoubleOrDefault(config.attributeValue("heightInInch"), 0);
	}

	public double width() {
		return widthInInch;
	}

	public double height() {
		return heightInInch;
	}
}
