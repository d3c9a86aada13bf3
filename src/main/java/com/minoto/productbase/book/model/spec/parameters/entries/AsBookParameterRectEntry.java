/*
 * Four-sided parameter that, after the base fields, reads top, bottom, left and right as doubles
 * from attributes of the same names, each with 0 as SafeParser's default, and exposes them through
 * getters.
 */
package com.minoto.productbase.book.model.spec.parameters.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

/**
 * Rect parameter with top, bottom, left and right values.
 */
public class AsBookParameterRectEntry extends AsBookParameterEntry {
	private double top;
	private double bottom;
	private double left;
	private double right;

	public AsBookParameterRectEntry(String name, String path) {
		super(name, path);
	}

	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);

		// Each side is parsed by a separate call with its own default of 0.
		this.top = SafeParser.parseDoubleOrDefault(xml.attributeValue("top"), 0);
		this.bottom = SafeParser.parseDoubleOrDefault(xml.attributeValue("bottom"), 0);
		this.left = SafeParser.parseDoubleOrDefault(xml.attributeValue("left"), 0);
		this.right = SafeParser.parseDoubleOrDefault(xml.attributeValue("right"), 0);
	}

	public double getTop() {
		return top;
	}

	public double getBottom() {
		return bottom;
	}

	public double getLeft() {
		return left;
	}

	public double getRight() {
		return right;
	}
}
