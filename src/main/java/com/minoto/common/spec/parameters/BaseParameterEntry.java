/*
 * Base for parameter entries read from XML. The group id and key pattern are set at construction,
 * and _fromXml reads only the key attribute. Subclasses call super._fromXml first and then parse
 * their own value attributes.
 */
package com.minoto.common.spec.parameters;

import com.minoto.common.spec.AbstractXMLDisposer;

import org.dom4j.Element;

public class BaseParameterEntry extends AbstractXMLDisposer<Element> {
	protected String groupId;
	protected String keyPattern;
	protected String key;

	public BaseParameterEntry(String groupId, String keyPattern) {
		this.groupId = groupId;
		this.keyPattern = keyPattern;
	}

	@Override
	protected void _fromXml(Element config) {
		this.key = config.attributeValue("key");
	}

	public String getKey() {
		return key;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getKeyPattern() {
		return keyPattern;
	}

}
