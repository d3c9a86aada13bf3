/*
 * Holds a page's matte layer: position, margins, colour string and depth, round-tripped through
 * JSON so that missing numbers stay missing.
 */
package com.minoto.wallart.model;

import com.minoto.common.project.Serializer;

import org.json.JSONObject;

public class MatteLayer implements Serializer<JSONObject> {

	private static final long serialVersionUID = 8136914572694606156L;

	public double x, y;
	public double px, py;
	public double left, right, top, bottom;
	public String color;
	public int depth = 1;

	/**
	 * optDouble yields NaN for an absent key and optInt yields 0, so depth becomes 0 when absent
	 * instead of keeping its default of 1.
	 */
	@Override
	public void deserialize(JSONObject json) throws Exception {
		this.x = json.optDouble("x");
		this.y = json.optDouble("y");
		this.px = json.optDouble("px");
		this.py = json.optDouble("py");
		this.left = json.optDouble("left");
		this.right = json.optDouble("right");
		this.top = json.optDouble("top");
		this.bottom = json.optDouble("bottom");
		this.color = json.optString("color");
		this.depth = json.optInt("depth");

	}

	/**
	 * NaN fields are left out, so values absent on load are also absent on save. Colour and depth
	 * are written without that check.
	 */
	@Override
	public JSONObject serialize() throws Exception {
		JSONObject obj= new JSONObject();
		if (!Double.isNaN(this.x)) obj.put("x", this.x);
		if (!Double.isNaN(this.y)) obj.put("y", this.y);
		if (!Double.isNaN(this.px)) obj.put("px", this.px);
		if (!Double.isNaN(this.py)) obj.put("py", this.py);
		if (!Double.isNaN(this.left)) obj.put("left", this.left);
		if (!Double.isNaN(this.right)) obj.put("right", this.right);
		if (!Double.isNaN(this.top)) obj.put("top", this.top);
		if (!Double.isNaN(this.bottom)) obj.put("bottom", this.bottom);
		obj.put("color", this.color);
		obj.put("depth", this.depth);
		return obj;
	}
}
