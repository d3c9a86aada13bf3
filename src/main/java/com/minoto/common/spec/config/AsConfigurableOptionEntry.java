/*
 * Holds one configurable option read from an XML element. The group id and key pattern come from
 * the constructor. The key, value and defaultValue come from the element's attributes when
 * _fromXml runs, and the comma-separated value is also split into a list.
 */
package com.minoto.common.spec.config;

import com.minoto.common.spec.AbstractXMLDisposer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Element;

public class AsConfigurableOptionEntry extends AbstractXMLDisposer<Element> {
    private List<String> values = new ArrayList<String>();
    private String groupId;
    private String keyPattern;
    private String key;
    private String value;
    private String defaultValue;

	public AsConfigurableOptionEntry(String groupId, String keyPattern) {
        this.groupId = groupId;
        this.keyPattern = keyPattern;
	}

	@Override
	protected void _fromXml(Element config) {
        key = config.attributeValue("key");
        value = config.attributeValue("value");
        defaultValue = config.attributeValue("defaultValue");
        // String.split keeps inner empty pieces but drops trailing ones, so "a,,b" gives [a, "",
        // b] and "a,b," gives [a, b]. Each call appends to the same list, so reading twice
        // accumulates entries.
        String[] vs = value.split(",");
        Collections.addAll(values, vs);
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

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Returns the live list, so changes made by callers show up in this entry.
     */
    public List<String> getValues() {
        return values;
    }
}
