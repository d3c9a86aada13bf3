/*
 * Sheet range parameter that reads integer min and max attributes after the base fields, each with
 * 0 as SafeParser's default. Nothing here checks that min does not exceed max, so callers get
 * whatever the XML holds.
 */
package com.minoto.productbase.book.model.spec.parameters.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

/**
 * Range of min / max number of sheets.
 */
public class AsBookParameterSheetNumberRangeEntry extends AsBookParameterEntry{
	private int min;
	private int max;

	public AsBookParameterSheetNumberRangeEntry(String name, String path) {
		super(name, path);
	}

	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);

		this.min = SafeParser.parseIntOrDefault(xml.attributeValue("min"), 0);
		this.max = SafeParser.parseIntOrDefault(xml.attributeValue("max"), 0);
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}
}
