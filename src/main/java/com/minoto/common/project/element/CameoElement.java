/*
 * Adds cameo shape and cameo values to a photo element. Each JSON direction runs the photo
 * element's handling first, so a cameo carries all the image, crop, border and style data too.
 */
package com.minoto.common.project.element;

import org.json.JSONObject;

public class CameoElement extends PhotoElement{
	private static final long serialVersionUID = 5067519225113287138L;

	/**
	 * The "cameo" default lasts only until deserialize runs, because optString returns "" when the
	 * key is missing.
	 */
	public String elType="cameo";
	public String cameoShape;
	public String cameo;
	
	@Override
	public void deserialize(JSONObject input) throws Exception {
		super.deserialize(input);

		this.elType = input.optString("elType");
		this.cameoShape = input.optString("cameoShape");
		this.cameo = input.optString("cameo");
	}
	
	@Override
	public JSONObject serialize() throws Exception {
		JSONObject output = super.serialize();
		
		output.put("elType", this.elType);
		output.put("cameoShape", this.cameoShape);
		output.put("cameo", this.cameo);
		
		return output;
	}
}
