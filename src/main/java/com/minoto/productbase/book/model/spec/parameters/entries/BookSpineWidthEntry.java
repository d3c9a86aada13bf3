/*
 * Spine width parameter that BookSpecFactory creates for spineWidth. After the base fields it
 * parses baseValue and addtionalValue as doubles with 0 as SafeParser's default into public
 * fields, reading the attribute name exactly as addtionalValue.
 */
package com.minoto.productbase.book.model.spec.parameters.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

/**
 * SpineWidth is a parameter with base and additional value of the spine width.
 */
public class BookSpineWidthEntry extends AsBookParameterEntry {
	public double baseValue;
	public double addtionalValue;

	public BookSpineWidthEntry(String name, String path) {
		super(name, path);
	}

	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);

		this.baseValue = SafeParser.parseDoubleOrDefault(xml.attributeValue("baseValue"), 0);
		this.addtionalValue = SafeParser.parseDoubleOrDefault(xml.attributeValue("addtionalValue"), 0);
	}
}
