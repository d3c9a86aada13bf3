/*
 * Spine width parameter that holds a base value and an additional value as doubles, parsed after
 * the base fields with 0 as SafeParser's default. The attribute read is addtionalValue, exactly as
 * spelled here, and the field and getter use the same spelling.
 */
package com.minoto.productbase.book.model.spec.parameters.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

/**
 * SpineWidth is a parameter with base and additional value of the spine width.
 */
public class AsBookParameterSpineWidthEntry extends AsBookParameterEntry {
	private double baseValue;
	private double addtionalValue;

	public AsBookParameterSpineWidthEntry(String name, String path) {
		super(name, path);
	}

	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);

		this.baseValue = SafeParser.parseDoubleOrDefault(xml.attributeValue("baseValue"), 0);
		this.addtionalValue = SafeParser.parseDoubleOrDefault(xml.attributeValue("addtionalValue"), 0);
	}

	public double getBaseValue() {
		return baseValue;
	}

	public double getAddtionalValue() {
		return addtionalValue;
	}
}
