package com.minoto.common.spec.global;

import com.minoto.common.spec.AbstractXMLDisposer;

import org.dom4j.Element;

/**
 * One choice of an option group (a size, a cover, a paper...): its id is what option values are
 * matched against, name and title are shown, and one entry of a group may be flagged default.
 * groupId comes only from the constructor.
 */
public class AsOptionGroupEntry extends AbstractXMLDisposer<Element> {
	private final String groupId;
	private String id;
	private String name;
	private String title;
	private boolean defaultSelected;

	public AsOptionGroupEntry(String groupId) {
		this.groupId = groupId;
	}

	@Override
	protected void _fromXml(Element config) {
		this.id = config.attributeValue("id");
		this.name = config.attributeValue("name");
		this.title = config.attributeValue("title");
		this.defaultSelected = Boolean.parseBoolean(config.attributeValue("default"));
	}

	public String getGroupId() {
		return groupId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDefaultSelected() {
		return defaultSelected;
	}
}
