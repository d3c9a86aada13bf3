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

	@Override
	public void deserialize(JSONObject json) throws Exception {
		// optDouble yields NaN for missing keys, unlike the 0 default in LURBSize. A missing depth
		// reads as 0, not the field default of 1.
		this.x = json.optDouble("x");
		this.y = json.optDouble("y");
		this.px = json.optDouble("px");
		this.py = json.optDouble("py");
		this.left = json.optDouble("left");
		this.right = json.optDouble("right");
		this.top = json.getDouble("top");
		this.bottom = json.optDouble("bottom");
		this.color = json.optString("color");
		this.depth = json.optInt("depth");

	}

	@Override
	public JSONObject serialize() throws Exception {
		JSONObject obj= new JSONObject();
		obj.put("x", this.x);
		obj.put("y", this.y);
		obj.put("px", this.px);
		obj.put("py", this.py);
		obj.put("left", this.left);
		obj.put("right", this.right);
		obj.put("top", this.top);
		obj.put("bottom", this.bottom);
		obj.put("color", this.color);
		obj.put("depth", this.depth);
		return obj;
	}
}
