/*
 * Holds a calendar's start year, start month and style id as strings and round-trips them through
 * JSON under the same keys; the int accessors convert on each call.
 */
package com.minoto.common.project;

import com.minoto.common.utils.SafeParser;

import org.json.JSONObject;

public class CalendarSetting implements Serializer<JSONObject> {

    private static final long serialVersionUID = -2627150621425286936L;
    public String startYear;
    public String startMonth;
    public String styleId;

    @Override
    public void deserialize(JSONObject json) throws Exception {
        startYear = json.optString("startYear");
        startMonth = json.optString("startMonth");
        styleId = json.optString("styleId");
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject json = new JSONObject();
        json.put("startYear", startYear);
        json.put("startMonth", startMonth);
        json.put("styleId", styleId);
        return json;
    }

    /**
     * Parsed on every call through SafeParser, with 0 as the fallback value.
     */
    public int getStartYear() {
        return SafeParser.parseIntOrDefault(startYear, 0);
    }

    /**
     * String concatenation stores the decimal form, so 7 becomes "7" and getStartYear reads it
     * back as 7.
     */
    public void setStartYear(int startYear) {
        this.startYear = "" + startYear;
    }

    public int getStartMonth() {
        return SafeParser.parseIntOrDefault(startMonth, 0);
    }

    public void setStartMonth(int startMonth) {
        this.startMonth = "" + startMonth;
    }
}
