/*
 * Size parameter that reads four doubles after the base fields: widthInInch, heightInInch, width
 * and height, each from its own attribute with 0 as SafeParser's default. The fields are public
 * and have no getters, so callers read and may overwrite them directly. The inch values and the
 * plain values are parsed independently and are not derived from each other.
 */
package com.minoto.productbase.book.model.spec.parameters.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

/**
 * Size parameter with width and height, also in inches.
 */

public class AsBookParameterSizeEntry extends AsBookParameterEntry {
	public double widthInInch;
	public double heightInInch;
	public double width;
	public double height;

	public AsBookParameterSizeEntry(String name, String path) {
		super(name, path);
	}

	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);

		this.widthInInch = SafeParser.parseDoubleOrDefault(xml.attributeValue("widthInInch"), 0);
		this.heightInInch = SafeParser.parseDoubleOrDefault(xml.attributeValue("heightInInch"), 0);
		this.width = SafeParser.parseDoubleOrDefault(xml.attributeValue("width"), 0);
		this.height = SafeParser.parseDoubleOrDefault(xml.attributeValue("height"), 0);
	}
}
