/*
 * Holds a decoration id, a sticker type and four crop values, all serialized after the base
 * element's fields.
 */
package com.minoto.common.project.element;

import com.minoto.common.project.BaseElement;

import org.json.JSONObject;

public class StickerElement extends BaseElement {
	/**
	 * All four crop values default to 0 both when the element is created and when their keys are
	 * missing from the JSON.
	 */
	public double cropLUX;
	public double cropLUY;
	public double cropRLX;
	public double cropRLY;
	public String decorationId;
	public int stickerType;

	@Override
	public void deserialize(JSONObject input) throws Exception {
		super.deserialize(input);
		
		cropLUX = input.optDouble("cropLUX", 0d);
		cropLUY = input.optDouble("cropLUY", 0d);
		cropRLX = input.optDouble("cropRLX", 0d);
		cropRLY = input.optDouble("cropRLY", 0d);
		decorationId = input.optString("decorationId");
		// A missing decorationId becomes "" and a missing stickerType becomes 0.
		stickerType = input.optInt("stickerType", 0);
	}
	
	@Override
	public JSONObject serialize() throws Exception {
		JSONObject output = super.serialize();
		output.put("cropLUX", cropLUX);
		output.put("cropLUY", cropLUY);
		output.put("cropRLX", cropRLX);
		output.put("cropRLY", cropRLY);
		output.put("decorationId", decorationId);
		output.put("stickerType", stickerType);
		return output;
	}
}
