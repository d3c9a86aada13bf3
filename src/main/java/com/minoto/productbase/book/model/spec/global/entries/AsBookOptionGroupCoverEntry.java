/*
 * Book cover option group that adds a customizable flag, read from the element's customizable
 * attribute after the base fields, with false passed as SafeParser's default.
 */
package com.minoto.productbase.book.model.spec.global.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.global.AsBookOptionGroupEntry;

import org.dom4j.Element;

/**
 * Hold the group that customer could select.
 */

public class AsBookOptionGroupCoverEntry extends AsBookOptionGroupEntry {
	private boolean customizable;

	public AsBookOptionGroupCoverEntry(String name) {
		super(name);
	}

	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);
		this.customizable = SafeParser.parseBooleanOrDefault(xml.attributeValue("customizable"),
				false);
	}

	public boolean isCustomizable() {
		return customizable;
	}
}
