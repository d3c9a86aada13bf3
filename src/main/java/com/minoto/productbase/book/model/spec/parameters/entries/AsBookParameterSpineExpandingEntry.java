/*
 * Spine expanding parameter that reads how far the spine extends over the back and front covers as
 * doubles, each with 0 as SafeParser's default. The attribute names use a lowercase "cover"
 * (expandingOverBackcover) while the getters capitalize it, and dom4j matches attribute names
 * case-sensitively, so the XML must use the lowercase form.
 */
package com.minoto.productbase.book.model.spec.parameters.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

/**
 * SpineExpanding is a parameter define bookbinding size changes.
 */
public class AsBookParameterSpineExpandingEntry extends AsBookParameterEntry {
	private double expandingOverBackcover;
	private double expandingOverFrontcover;

	public AsBookParameterSpineExpandingEntry(String name, String path) {
		super(name, path);
	}

	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);

		this.expandingOverBackcover = SafeParser.parseDoubleOrDefault(xml.attributeValue("expandingOverBackcover"), 0);
		this.expandingOverFrontcover = SafeParser.parseDoubleOrDefault(xml.attributeValue("expandingOverFrontcover"), 0);
	}

	public double getExpandingOverBackCover() {
		return expandingOverBackcover;
	}

	public double getExpandingOverFrontCover() {
		return expandingOverFrontcover;
	}
}
