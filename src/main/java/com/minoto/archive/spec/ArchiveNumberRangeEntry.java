/*
 * Spec parameter entry that, after the base entry's own XML parsing, also reads min and max
 * attributes, each left at 0 when missing or unparsable.
 */
package com.minoto.archive.spec;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

public class ArchiveNumberRangeEntry extends AsBookParameterEntry {

	public int max;
	public int min;

	public ArchiveNumberRangeEntry(String name, String value) {
		super(name, value);
	}

	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);

		this.min = SafeParser.parseIntOrDefault(xml.attributeValue("min"), 0);
		this.max = SafeParser.parseIntOrDefault(xml.attributeValue("max"), 0);
	}
}
