/*
 * A JSON-serializable holder for a single background colour string that defaults to white.
 */
package com.minoto.productbase.book;

import com.minoto.common.project.Serializer;

import org.json.JSONObject;

public class Background implements Serializer<JSONObject> {
    private static final long serialVersionUID = 1331308482051100863L;
    public String color = "#FFFFFF";

    @Override
    public void deserialize(JSONObject obj) throws Exception {
        // optString returns an empty string when "color" is absent, so deserializing replaces the
        // white default with "" instead of keeping it.
        color = obj.optString("color");

    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("color", color);
        return obj;
    }
}
