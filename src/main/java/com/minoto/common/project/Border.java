/*
 * Holds a border's color, size and opacity and round-trips them through JSON; an absent size or
 * opacity reads back as 0 or 100.
 */
package com.minoto.common.project;

import org.json.JSONObject;

public class Border implements Serializer<JSONObject> {

    private static final long serialVersionUID = 4034846299620059117L;
    public String color = "#000000";
    public int size = 0;
    public int opacity = 100;


    @Override
    public void deserialize(JSONObject json) throws Exception {
        // An absent color key gives the empty string here, not the "#000000" default.
        this.color = json.optString("color");
        this.size = json.optInt("size", 0);
        this.opacity = json.optInt("opacity", 100);

    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject json = new JSONObject();
        json.put("color", color);
        json.put("size", size);
        json.put("opacity", opacity);
        return json;
    }
}
