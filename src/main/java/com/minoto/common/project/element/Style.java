/*
 * Holds image adjustment settings as integers and converts them to and from a flat JSON object.
 */
package com.minoto.common.project.element;

import com.minoto.common.project.Serializer;

import org.json.JSONObject;

public class Style implements Serializer<JSONObject>  {

	private static final long serialVersionUID = -5860974333520150279L;
	
	public int effectId=0;
	public int brightness;
	public int opacity;
	public int contrast;
	public int saturation;
	
	/**
	 * These defaults match the fallbacks used in deserialize. A new Style and one read from an
	 * empty JSON object end up identical: brightness 0, opacity 100, contrast 0, saturation 100.
	 */
	public Style(){
		this.brightness = 0;
		this.opacity = 100;
		this.contrast = 0;
		this.saturation = 100;
	}
	
	@Override
	public void deserialize(JSONObject input) throws Exception {
		// Every field is overwritten, so values set before deserialize do not survive it.
		this.effectId = input.optInt("effectId",0);
		this.brightness = input.optInt("brightness", 0);
		this.opacity = input.optInt("opacity", 100);
		this.contrast = input.optInt("contrast", 0);
		this.saturation =input.optInt("saturation", 100); 
	}
	
	@Override
	public JSONObject serialize() throws Exception {
		JSONObject output = new JSONObject();
		output.put("effectId", effectId);
		output.put("brightness", this.brightness);
		output.put("opacity", this.opacity);
		output.put("contrast", this.contrast);
		output.put("saturation", this.saturation);
		return output;
	}

	
}
