/*
 * A calendar page: the base page plus its year, month and style ids, written to and read from JSON
 * under matching keys.
 */
package com.minoto.calendar.model;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.element.CalendarElement;

import org.json.JSONObject;

public class Page extends BasePage {
    private static final long serialVersionUID = -1199408128957486997L;

    /**
     * Month is the grouping key in Project.buildSheets; the wall calendar holder gives its cover
     * month 0.
     */
    public int year, month;
    public String styleId;
    public String styleItemId;
    @Override
    public void deserialize(JSONObject jsonObject) throws Exception {
        super.deserialize(jsonObject);
        // Missing keys read back as 0.
        year = jsonObject.optInt("year", 0);
        month = jsonObject.optInt("month", 0);
        // A missing key reads back as an empty string, not null.
        styleId = jsonObject.optString("styleId");
        styleItemId = jsonObject.optString("styleItemId");
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject jsonObject = super.serialize();
        jsonObject.put("year", year);
        jsonObject.put("month", month);
        jsonObject.put("styleId", styleId);
        jsonObject.put("styleItemId", styleItemId);
        return jsonObject;
    }

    /**
     * Returns the first calendar element in element order, or null when the page has none.
     */
    public CalendarElement findCalendarElement(){
        for (BaseElement element : elements) {
            if (element.isCalendarElement()) {
                return (CalendarElement)element;
            }
        }
        return null;
    }
}
