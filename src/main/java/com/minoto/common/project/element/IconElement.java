/*
 * Adds an icon id to the base element's JSON form, reading and writing it after the base fields.
 */
package com.minoto.common.project.element;

import com.minoto.common.project.BaseElement;

import org.json.JSONObject;

public class IconElement extends BaseElement {

	private static final long serialVersionUID = 8167998742665378488L;
	public String iconId;
	
	@Override
	public void deserialize(JSONObject input) throws Exception {
		super.deserialize(input);
		// A missing key gives an empty string, not null.
		iconId = input.optString("iconId");
	}

	@Override
	public JSONObject serialize() throws Exception {
		JSONObject output = super.serialize();
		output.put("iconId", iconId);
		return output;
	}
}
