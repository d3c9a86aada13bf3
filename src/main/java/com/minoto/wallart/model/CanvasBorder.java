/*
 * Holds a page's canvas wrap border as a colour string and four side thicknesses, read from and
 * written to JSON under the same keys.
 */
package com.minoto.wallart.model;

import com.minoto.common.project.Serializer;
import com.minoto.common.utils.SafeParser;

import org.json.JSONObject;

public class CanvasBorder implements Serializer<JSONObject> {

	private static final long serialVersionUID = -1296644247607217393L;

	public String color;
	public double left;
	public double top;
	public double right;
	public double bottom;

	/**
	 * Each side is read as a string and passed to SafeParser.parseDoubleOrDefault with 0d as the
	 * default. A missing colour becomes the empty string through optString.
	 */
	@Override
	public void deserialize(JSONObject json) throws Exception {

		this.color = json.optString("color");
		this.left = SafeParser.parseDoubleOrDefault(
				json.optString("left"), 0d);
		this.top = SafeParser.parseDoubleOrDefault(
				json.optString("top"), 0d);
		this.right = SafeParser.parseDoubleOrDefault(
				json.optString("right"), 0d);
		this.bottom = SafeParser.parseDoubleOrDefault(
				json.optString("bottom"), 0d);

	}

	@Override
	public JSONObject serialize() throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("left", this.left);
		obj.put("top", this.top);
		obj.put("right", this.right);
		obj.put("bottom", this.bottom);
		obj.put("color", this.color);
		return obj;
	}

}
