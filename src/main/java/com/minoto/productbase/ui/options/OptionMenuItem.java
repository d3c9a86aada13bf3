/*
 * An explicitly listed menu entry read from an item element: its title, an optional key filter,
 * and the options and properties it stands for, which OptionItemMatcher later checks against the
 * current values.
 */
package com.minoto.productbase.ui.options;

import com.minoto.common.spec.AbstractXMLDisposer;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class OptionMenuItem extends AbstractXMLDisposer<Element> implements OptionMatcher.KeyedOption {
	private static final long serialVersionUID = -2694846763059909689L;

	public String title;
	public String keyPattern;
	public String key;

	public List<OptionMenuItemOption> options = new ArrayList<OptionMenuItemOption>();
	public List<OptionMenuItemProperty> properties = new ArrayList<OptionMenuItemProperty>();

	@Override
	@SuppressWarnings("unchecked")
	protected void _fromXml(Element node) {
		// Title, key-pattern and key stay null when their attributes are missing, and a null key
		// pattern or key lets OptionMatcher pass the item.
		title = node.attributeValue("title");

		keyPattern = node.attributeValue("key-pattern");
		key = node.attributeValue("key");

		Element optionsElement = node.element("options");
		// The options and properties sections are optional; when absent the lists stay empty and
		// add no condition to matching.
		if (optionsElement != null) {
			for (Element element : (List<Element>) optionsElement.elements("option")) {
				OptionMenuItemOption option = new OptionMenuItemOption();
				option.fromXml(element);
				options.add(option);
			}
		}

		Element propertiesElement = node.element("properties");
		if (propertiesElement != null) {
			for (Element element : (List<Element>) propertiesElement.elements("property")) {
				OptionMenuItemProperty property = new OptionMenuItemProperty();
				property.fromXml(element);
				properties.add(property);
			}
		}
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
