/*
 * Reads an image view size and title from an XML element. The viewWidth and viewHeight attributes
 * are parsed as integers with 0 passed as the fallback, and the title is the element's text.
 */
package com.minoto.common.spec.global;

import com.minoto.common.spec.AbstractXMLDisposer;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class AsImageDimenstion extends AbstractXMLDisposer<Element> {

	private String title;
	private int viewWidth;
	private int viewHeight;

	@Override
	protected void _fromXml(Element config) {
		String viewWidth = config.attributeValue("viewWidth");
		String viewHeight = config.attributeValue("viewHeight");

		this.viewWidth = SafeParser.parseIntOrDefault(viewWidth, 0);
		this.viewHeight = SafeParser.parseIntOrDefault(viewHeight, 0);
		this.title = config.getText();
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public String getTitle() {
		return title;
	}
}
