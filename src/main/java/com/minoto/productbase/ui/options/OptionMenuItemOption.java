/*
 * Names one option group and its allowed value ids, written comma-separated in the id attribute;
 * it tests a value against those ids and can reset a map's value for the group to the first id.
 */
package com.minoto.productbase.ui.options;

import android.text.TextUtils;

import com.minoto.common.spec.AbstractXMLDisposer;

import java.util.Map;

import org.dom4j.Element;

public class OptionMenuItemOption extends AbstractXMLDisposer<Element> {
	private static final long serialVersionUID = 2218701411173075108L;

	public String group;
	public String id;

	@Override
	protected void _fromXml(Element node) {
		group = node.attributeValue("group");
		id = node.attributeValue("id");
	}

	private boolean containsValue(Map<String, String> values) {
		if (TextUtils.isEmpty(id))
			return false;

		String value = values.get(group);
		return containsValue(value);
	}

	boolean containsValue(String value) {
		String[] ids = id.split(",");
		for (String i : ids)
			if (TextUtils.equals(value, i))
				return true;
		return false;
	}

	public void evaluateValue(Map<String, String> values) {
		if (containsValue(values))
			return;

		String defaultValue = getDefaultValue();
		// With id "x,y" and a map holding "z" for the group, the map is set to "x"; an empty id
		// leaves the map unchanged.
		if (!TextUtils.isEmpty(defaultValue))
			values.put(group, defaultValue);
	}

	private String getDefaultValue() {
		if (TextUtils.isEmpty(id))
			return "";
		String[] ids = id.split(",");
		if (ids.length == 0)
			return "";
		else
			return ids[0];
	}
}
