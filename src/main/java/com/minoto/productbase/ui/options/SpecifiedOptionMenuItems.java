/*
 * Explicit item list read from the items element: each item child becomes an OptionMenuItem, kept
 * in document order, and SpecifiedItemBuilder later filters them by key.
 */
package com.minoto.productbase.ui.options;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class SpecifiedOptionMenuItems extends OptionMenuItems {
	private static final long serialVersionUID = -2462137189831392608L;

	public List<OptionMenuItem> items = new ArrayList<OptionMenuItem>();

	@SuppressWarnings("unchecked")
	@Override
	protected void _fromXml(Element node) {
		for (Element element : (List<Element>) node.elements("item")) {
			OptionMenuItem item = new OptionMenuItem();
			item.fromXml(element);
			items.add(item);
		}
	}
}
