/*
 * Spine expanding parameter that BookSpecFactory creates for spineExpanding. After the base fields
 * it reads the extension over the back and front covers as doubles with 0 as SafeParser's default
 * into public fields, using lowercase-cover attribute names such as expandingOverBackcover.
 */
package com.minoto.productbase.book.model.spec.parameters.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

/**
 * SpineExpanding is a parameter define bookbinding size changes.
 */
public class BookSpineExpandingEntry extends AsBookParameterEntry {
	public double expandingOverBackcover;
	public double expandingOverFrontcover;

	public BookSpineExpandingEntry(String name, String path) {
		super(name, path);
	}

	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);

		this.expandingOverBackcover = SafeParser.parseDoubleOrDefault(xml.attributeValue("expandingOverBackcover"), 0);
		this.expandingOverFrontcover = SafeParser.parseDoubleOrDefault(xml.attributeValue("expandingOverFrontcover"), 0);
	}
}
