/*
 * Size option group that BookSpecFactory returns for the name "size". After the base fields it
 * reads aspectRatioType and the inch width and height attributes, with 0.0 as SafeParser's
 * default. isSquare maps the raw ratio string through AsOrientation.transformType and treats
 * either the Square or the SQUARE constant as square.
 */
package com.minoto.productbase.book.model.spec.global.entries;

import com.minoto.common.model.AsOrientation;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

/**
 * Hold the group that customer could select.
 */

public class OptionGroupSizeEntry extends AsOptionGroupEntry {
	private String aspectRatioType;
	private double heightInInch;
	private double widthInInch;

	public OptionGroupSizeEntry(String name) {
		super(name);
	}

	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);

		// dom4j returns null for a missing attribute, so this field can be null.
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
