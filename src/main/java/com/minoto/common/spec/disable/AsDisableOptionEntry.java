/*
 * Holds one disable option read from XML. The group id and key pattern are given at construction,
 * and _fromXml fills the key and value attributes and splits the value on commas into a list.
 */
package com.minoto.common.spec.disable;

import com.minoto.common.spec.AbstractXMLDisposer;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class AsDisableOptionEntry extends AbstractXMLDisposer<Element> {
	private List<String> values = new ArrayList<String>();
	private String groupId;
	private String keyPattern;
	private String key;
	private String value;

	public AsDisableOptionEntry(String groupId, String keyPattern) {
		this.groupId = groupId;
		this.keyPattern = keyPattern;
	}

	@Override
	protected void _fromXml(Element config) {

		key = config.attributeValue("key");

		value = config.attributeValue("value");
		// Split keeps inner empty pieces but drops trailing ones, so "x,,y" yields three entries.
		// The loop appends, so repeated reads add to the earlier entries.
		String[] vs = value.split(",");
		for (String string : vs) {
			values.add(string);
		}

	}

	public String getGroupId() {
		return groupId;
	}

	public String getKey() {
		return key;
	}

	public String getKeyPattern() {
		return keyPattern;
	}

	public String getValue() {
		return value;
	}

	public List<String> getValues() {
		return values;
	}

}
