/*
 * Maps a JSON "type" string to a concrete element class. fromJson creates the instance and then
 * lets that instance read the rest of the JSON into itself.
 */
package com.minoto.common.project.element;

import com.minoto.common.project.BaseElement;
import com.minoto.common.utils.DeviceUtils;

import org.json.JSONObject;

public final class ElementFactory {
	
	public static BaseElement fromJson(JSONObject json) throws Exception {
		String type = json.optString("type");
		BaseElement element = createElement(type);
		// The new element already has a random id and the type string when deserialize runs, so
		// any id or type read from the JSON is applied on top of them.
		element.deserialize(json);
		return element;
	}

	public static BaseElement createElement(String type) {
		BaseElement element;
		if ("PhotoElement".equals(type) ) {
			element = new PhotoElement();
		} else if ("TextElement".equals(type) || "SpineTextElement".equals(type)) {
			element = new TextElement();
		} else if ("CalendarElement".equals(type)) {
			element = new CalendarElement();
		} else if("CameoElement".equals(type)){
			element = new CameoElement();
		} else if("IconElement".equals(type)){
			element = new IconElement();
		}
		else if("StickerElement".equals(type)){
			element = new StickerElement();
		}
		else {
			// An unknown, empty or missing type falls back to a plain BaseElement instead of
			// failing.
			element = new BaseElement();
		}
		element.id = DeviceUtils.randomUuid();
		element.type =  type;
		return element;
	}

}
