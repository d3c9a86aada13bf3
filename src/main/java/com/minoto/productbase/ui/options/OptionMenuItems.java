/*
 * Common base for the two kinds of menu item lists; OptionMenu picks the subclass from the items
 * style.
 */
package com.minoto.productbase.ui.options;

import com.minoto.common.spec.AbstractXMLDisposer;

import org.dom4j.Element;

public class OptionMenuItems extends AbstractXMLDisposer<Element> {
	private static final long serialVersionUID = -6978480403213598315L;
}
