/*
 * Stores a calendar's year and month on top of the base element's JSON form. Both serialize and
 * deserialize call the base class first, then write or read the two integer keys.
 */
package com.minoto.common.project.element;

import com.minoto.common.project.BaseElement;

import org.json.JSONObject;

public class CalendarElement extends BaseElement {
	private static final long serialVersionUID = 7811513071085783777L;
	public int year;
	public int month;
	
	@Override
	public void deserialize(JSONObject input) throws Exception {
		super.deserialize(input);
		// A missing or non-numeric key leaves the field at 0.
		year = input.optInt("year", 0);
		month = input.optInt("month", 0);
	}

	@Override
	public JSONObject serialize() throws Exception {
		JSONObject output = super.serialize();
		output.put("year", year);
		output.put("month", month);
		return output;
	}
}
