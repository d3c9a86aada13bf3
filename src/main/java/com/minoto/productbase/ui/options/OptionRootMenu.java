/*
 * One tab read from a root-menu element: its title, layout weight, key filter and the columns in
 * its required menus element, each menu element becoming an OptionMenu in document order.
 */
package com.minoto.productbase.ui.options;

import com.minoto.common.spec.AbstractXMLDisposer;
import com.minoto.common.utils.SafeParser;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class OptionRootMenu extends AbstractXMLDisposer<Element> implements OptionMatcher.KeyedOption {
	private static final long serialVersionUID = -2628863844731670861L;

	public String title;
	public float weight;
	public String keyPattern;
	public String key;

	public List<OptionMenu> menus = new ArrayList<OptionMenu>();

	@SuppressWarnings("unchecked")
	@Override
	protected void _fromXml(Element node) {
		title = node.attributeValue("title");
		// A missing weight becomes 1.
		weight = SafeParser.parseFloatOrDefault(node.attributeValue("weight"), 1f);
		// A null key pattern or key makes OptionMatcher accept this tab.
		keyPattern = node.attributeValue("key-pattern");
		key = node.attributeValue("key");

		Element menusElement = node.element("menus");
		for (Element element : (List<Element>) menusElement.elements("menu")) {
			OptionMenu menu = new OptionMenu();
			menu.fromXml(element);
			menus.add(menu);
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
