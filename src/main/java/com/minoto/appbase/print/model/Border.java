/*
 * Holds a print border's color and width, stored in JSON under the keys "color" and "size".
 * defaultBorder gives the color "none" with width zero.
 */
package com.minoto.appbase.print.model;

import com.minoto.common.project.Serializer;

import org.json.JSONObject;

public class Border implements Serializer<JSONObject> {
    private static final long serialVersionUID = 6330552186818925530L;
    public String color;
    public double size;

    @Override
    public void deserialize(JSONObject src) throws Exception {
        // optString gives an empty string when "color" is absent.
        color = src.optString("color");
        // Read as a double, matching how it is stored, so a saved 1.5 comes back as 1.5.
        size = src.optDouble("size", 0);
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject dest = new JSONObject();
        dest.put("color", color);
        dest.put("size", size);
        return dest;
    }

    public static Border defaultBorder() {
        Border create = new Border();
        create.color = "none";
        create.size = 0.0;
        return create;
    }
}
