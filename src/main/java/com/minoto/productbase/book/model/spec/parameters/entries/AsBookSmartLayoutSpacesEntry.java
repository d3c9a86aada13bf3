/*
 * Smart layout spacing parameter that BookSpecFactory creates for the parameter name
 * smartLayoutSpace. After the base fields it reads horizontalSpace and verticalSpace as doubles
 * with 0 as SafeParser's default. The variable form of that same name is created as
 * BookSmartLayoutSpaceVariableEntry by the variables method instead.
 */
package com.minoto.productbase.book.model.spec.parameters.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.parameters.AsBookParameterEntry;

import org.dom4j.Element;

public class AsBookSmartLayoutSpacesEntry extends AsBookParameterEntry{
	private double horizontalSpace;
	private double verticalSpace;
	public AsBookSmartLayoutSpacesEntry(String name, String path) {
		super(name, path);
	}


	@Override
	protected void _fromXml(Element xml) {
		super._fromXml(xml);

		this.horizontalSpace = SafeParser.parseDoubleOrDefault(xml.attributeValue("horizontalSpace"), 0);
		this.verticalSpace = SafeParser.parseDoubleOrDefault(xml.attributeValue("verticalSpace"), 0);

	}

	public double getHorizontalSpace() {
		return horizontalSpace;
	}

	public double getVerticalSpace() {
		return verticalSpace;
	}
}
