/*
 * Cameo size parameter that reads integer width and height attributes after the base fields, with
 * 0 passed as SafeParser's default. Unlike BookCameoSizeEntry, it extends the book parameter base
 * rather than SizeEntry and has no offsets or quantity.
 */
package com.minoto.productbase.book.model.spec.parameters.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

/**
 * CameoSize is a parameter define size of cameo picture.
 */
public class AsBookParameterCameoSizeEntry extends AsBookParameterEntry {
	private int width;
	private int height;

	public AsBookParameterCameoSizeEntry(String name, String path) {
		super(name, path);
	}

	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);

		this.width = SafeParser.parseIntOrDefault(xml.attributeValue("width"), 0);
		this.height = SafeParser.parseIntOrDefault(xml.attributeValue("height"), 0);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
