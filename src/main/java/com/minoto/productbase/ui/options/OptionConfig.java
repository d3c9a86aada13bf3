/*
 * Holds the root menus read from an options XML document; each root-menu element directly under
 * the document root becomes one OptionRootMenu, kept in document order.
 */
package com.minoto.productbase.ui.options;

import com.minoto.common.spec.AbstractXMLDisposer;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class OptionConfig extends AbstractXMLDisposer<Document> {
	private static final long serialVersionUID = 7521050837145112374L;

	public List<OptionRootMenu> optionRootMenus = new ArrayList<OptionRootMenu>();

	@Override
	@SuppressWarnings("unchecked")
	protected void _fromXml(Document node) {
		// Elements with other names are skipped, and only direct children of the root are visited.
		for (Element element : (List<Element>) node.getRootElement().elements("root-menu")) {
			OptionRootMenu rootMenu = new OptionRootMenu();
			rootMenu.fromXml(element);
			optionRootMenus.add(rootMenu);
		}
	}
}
