/*
 * Reads the option group named by the required iterated-option child; ItemBuilder lists that
 * group's configurable values as items.
 */
package com.minoto.productbase.ui.options;

import org.dom4j.Element;

public class OptionsOptionMenuItems extends OptionMenuItems {
	private static final long serialVersionUID = 9170666678969854095L;

	public String iteratedOptionGroup;

	@Override
	protected void _fromXml(Element node) {
		iteratedOptionGroup = node.element("iterated-option").attributeValue("group");
	}
}
