/*
 * A named property condition read from a property element; OptionItemMatcher compares its value
 * case-insensitively with the provider's value for the name.
 */
package com.minoto.productbase.ui.options;

import com.minoto.common.spec.AbstractXMLDisposer;

import org.dom4j.Element;

public class OptionMenuItemProperty extends AbstractXMLDisposer<Element> {
	private static final long serialVersionUID = -9052360388053425773L;

	public static final String PROPERTY_NAME_CANVAS_BORDER_COLOR = "canvasBorderColor";

	public String name;
	public String value;

	@Override
	protected void _fromXml(Element node) {
		name = node.attributeValue("name");
		value = node.attributeValue("value");
	}
}
