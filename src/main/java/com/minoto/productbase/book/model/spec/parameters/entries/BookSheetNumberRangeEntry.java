/*
 * Sheet count range that BookSpecFactory creates for sheetNumberRange. After the base fields it
 * parses min and max as ints with 0 as SafeParser's default into public fields, with no check that
 * min is at most max.
 */
package com.minoto.productbase.book.model.spec.parameters.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

/**
 * Range of min / max number of sheets.
 */
public class BookSheetNumberRangeEntry extends AsBookParameterEntry{
	public int min;
	public int max;

	public BookSheetNumberRangeEntry(String name, String path) {
		super(name, path);
	}

	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);

		this.min = SafeParser.parseIntOrDefault(xml.attributeValue("min"), 0);
		this.max = SafeParser.parseIntOrDefault(xml.attributeValue("max"), 0);
	}
}
