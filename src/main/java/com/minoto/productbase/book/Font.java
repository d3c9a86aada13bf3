/*
 * Default text font settings (size, family, font id and colour), serialized to and from JSON.
 */
package com.minoto.productbase.book;

import com.minoto.common.project.Serializer;

import org.json.JSONObject;

public class Font implements Serializer<JSONObject> {
    private static final long serialVersionUID = 5251694061456730012L;
    public int fontSize = 23;
    public String fontFamilyId = "roboto";
    public String fontId = "roboto";
    public String color = "#000000";

    @Override
    public void deserialize(JSONObject obj) throws Exception {
        // Missing keys are not given the defaults: optInt yields 0 and optString yields "". So a
        // font object missing "fontSize" deserializes with size 0, not 23.
        fontSize = obj.optInt("fontSize");
        fontFamilyId = obj.optString("fontFamilyId");
        fontId = obj.optString("fontId");
        color = obj.optString("color");
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("fontSize", fontSize);
        obj.put("fontFamilyId", fontFamilyId);
        obj.put("fontId", fontId);
        obj.put("color", color);
        return obj;
    }

}
