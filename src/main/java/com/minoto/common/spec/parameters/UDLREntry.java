package com.minoto.common.spec.parameters;

import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

/**
 * A parameter of four sides (up, down, left, right), such as a bleed: the top, bottom, left and
 * right attributes, each 0 when missing.
 */
public class UDLREntry extends BaseParameterEntry {
	private double top;
	private double bottom;
	private double left;
	private double right;

	public UDLREntry(String groupId, String keyPattern) {
		super(groupId, keyPattern);
	}

	@Override
	protected void _fromXml(Element config) {
		super._fromXml(config);
		this.top = SafeParser.parseDoubleOrDefault(config.attributeValue("top"), 0);
		this.bottom = SafeParser.parseDoubleOrDefault(config.attributeValue("bottom"), 0);
		this.left = SafeParser.parseDoubleOrDefault(config.attributeValue("left"), 0);
		this.right = SafeParser.parseDoubleOrDefault(config.attributeValue("right"), 0);
	}

	public double top() {
		return top;
	}

	public double bottom() {
		return bottom;
	}

	public double left() {
		return left;
	}

	public double right() {
		return right;
	}
}
