/*
 * Holds a four-sided margin, used for the frame, board and float background thicknesses, and
 * round-trips it through JSON as left, top, right and bottom.
 */
package com.minoto.wallart.model;

import com.minoto.common.project.Serializer;
import com.minoto.common.utils.SafeParser;

import org.json.JSONObject;

public class LURBSize implements Serializer<JSONObject> {

	private static final long serialVersionUID = -5073927690595049372L;
	public double left;
	public double top;
	public double right;
	public double bottom;

	/**
	 * Each side is read with optString, which gives an empty string for a missing key, and is then
	 * parsed with a 0d default.
	 */
	@Override
	public void deserialize(JSONObject json) throws Exception {
		this.left = SafeParser.parseDoubleOrDefault  (json.optString("left"), 0d);
		this.top = SafeParser.parseDoubleOrDefault (json.optString("top"), 0d);
		this.right = SafeParser.parseDoubleOrDefault (json.optString("right"), 0d);
		this.bottom = SafeParser.parseDoubleOrDefault (json.optString("bottom"), 0d);
	}

	@Override
	public JSONObject serialize() throws Exception {
		JSONObject json = new JSONObject();

		json.put("left", this.left);
		json.put("top", this.top);
		json.put("right", this.right);
		json.put("bottom", this.bottom);
		return json;
	}

}
