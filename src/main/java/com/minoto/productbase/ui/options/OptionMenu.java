/*
 * One column of a tab, read from a menu element: its layout weight, the key filter used by
 * OptionMatcher, and its items, whose type depends on the items element's style.
 */
package com.minoto.productbase.ui.options;

import com.minoto.common.spec.AbstractXMLDisposer;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class OptionMenu extends AbstractXMLDisposer<Element> implements OptionMatcher.KeyedOption {
	private static final long serialVersionUID = -2447097603555172577L;

	public float weight;
	public String keyPattern;
	public String key;

	public OptionMenuItems items;

	@Override
	protected void _fromXml(Element node) {
		// A missing weight becomes 1.
		weight = SafeParser.parseFloatOrDefault(node.attributeValue("weight"), 1f);
		keyPattern = node.attributeValue("key-pattern");
		key = node.attributeValue("key");

		Element itemsElement = node.element("items");
		// The items element is required; style "specified" gives an explicit item list, and any
		// other or missing style iterates an option group.
		if ("specified".equals(itemsElement.attributeValue("style")))
			this.items = new SpecifiedOptionMenuItems();
		else
			this.items = new OptionsOptionMenuItems();

		this.items.fromXml(itemsElement);
	}

	@Override
	public String getKeyPattern() {
		return keyPattern;
	}

	@Override
	public String getKey() {
		return key;
	}
}
