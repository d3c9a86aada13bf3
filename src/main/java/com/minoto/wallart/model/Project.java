/*
 * Pairs the base page list with a ProjectSummary whose default settings map holds the current
 * product options. The summary is read after the base project and written into the same JSON
 * object.
 */
package com.minoto.wallart.model;

import com.minoto.common.project.BaseProject;
import com.minoto.common.project.ProjectSummary;
import com.minoto.productbase.model.ProjectJsonSerializer;

import java.util.Map;

import org.json.JSONObject;

public class Project extends BaseProject<Page> {

	private static final long serialVersionUID = 6452223195571553970L;

	private ProjectSummary summary = new ProjectSummary();

	public Project() {
		super(Page.class);

	}

	/**
	 * Merges into the existing map, so keys are added or overwritten but never removed.
	 */
	public void setDefaultSpec(Map<String, String> defaultSetting) {
		summary.summary.defaultSetting.putAll(defaultSetting);
	}

	/**
	 * Returns the live map, so callers that put into it change what is saved.
	 */
	public Map<String, String> defaultSpec() {
		return summary.summary.defaultSetting;
	}

	@Override
	public void deserialize(JSONObject json) throws Exception {
		super.deserialize(json);
		summary.loadSummary(json);

	}
	@Override
	public JSONObject serialize() throws Exception {
		JSONObject obj= super.serialize();
		summary.writeSummary(obj);

		return obj;
	}
	@Override
	public String skuJson() {
		return ProjectJsonSerializer.toJson(this);
	}
}
