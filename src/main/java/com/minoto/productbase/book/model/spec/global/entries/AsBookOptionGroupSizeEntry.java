/*
 * Book size option group that, after the base parsing, reads an aspect-ratio type string and the
 * inch width and height from the element's attributes, passing 0.0 as SafeParser's default for
 * both doubles. isSquare turns the stored string into an AsOrientation and accepts both the Square
 * and SQUARE constants.
 */
package com.minoto.productbase.book.model.spec.global.entries;

import com.minoto.common.model.AsOrientation;
import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.global.AsBookOptionGroupEntry;

import org.dom4j.Element;

/**
 * Hold the group that customer could select.
 */

public class AsBookOptionGroupSizeEntry extends AsBookOptionGroupEntry {
	private String aspectRatioType;
	private double heightInInch;
	private double widthInInch;

	public AsBookOptionGroupSizeEntry(String name) {
		super(name);
	}

	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);

		// Stored raw, so it is null when the attribute is missing; isSquare hands it to
		// AsOrientation.transformType unchanged.
		this.aspectRatioType = xml.attributeValue("aspectRatioType");
		this.heightInInch = SafeParser.parseDoubleOrDefault(xml.attributeValue("heightInInch"),
				0.0);
		this.widthInInch = SafeParser.parseDoubleOrDefault(xml.attributeValue("widthInInch"),
				0.0);

	}

	public String getAspectRatioType() {
		return aspectRatioType;
	}

	public double getHeightInInch() {
		return heightInInch;
	}

	public double getWidthInInch() {
		return widthInInch;
	}

	public boolean isSquare(){
		AsOrientation orientation = AsOrientation.transformType(this.aspectRatioType);
		return AsOrientation.Square == orientation
				|| AsOrientation.SQUARE == orientation;
	}
}
