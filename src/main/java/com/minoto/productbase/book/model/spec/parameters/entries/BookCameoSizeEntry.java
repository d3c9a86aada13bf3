/*
 * Cameo size parameter that BookSpecFactory creates for cameoSize. It extends SizeEntry, so the
 * superclass parses the size first; this class then reads capWidth, top and right as doubles with
 * 0 as SafeParser's default. Only quantity is parsed as an int and gets 1 rather than 0 as its
 * default.
 */
package com.minoto.productbase.book.model.spec.parameters.entries;

import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

/**
 * CameoSize is a parameter define size of cameo picture.
 */
public class BookCameoSizeEntry extends SizeEntry {
	private double right;
	private double top;
	private double capWidth;
	private int quantity;

	public BookCameoSizeEntry(String name, String value) {
		super(name, value);
	}

	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);

		this.capWidth = SafeParser.parseDoubleOrDefault(xml.attributeValue("capWidth"), 0);
		this.top = SafeParser.parseDoubleOrDefault(xml.attributeValue("top"), 0);
		this.right = SafeParser.parseDoubleOrDefault(xml.attributeValue("right"), 0);
		this.quantity = SafeParser.parseIntOrDefault(xml.attributeValue("quantity"), 1);
	}

	public double getCapWidth() {
		return capWidth;
	}

	public double getTop() {
		return top;
	}

	public double getRight() {
		return right;
	}

	public int getQuantity() {
		return quantity;
	}
}
