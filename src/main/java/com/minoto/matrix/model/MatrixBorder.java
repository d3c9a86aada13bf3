package com.minoto.matrix.model;

import com.minoto.common.project.Serializer;

import org.json.JSONObject;

/**
 * Border settings of a page, read from and written to JSON.
 */
public class MatrixBorder implements Serializer<JSONObject> {
    private static final long serialVersionUID = 6330552186818925530L;

    public String color;
    public double size;

    public static MatrixBorder defaultBorder() {
        MatrixBorder ret = new MatrixBorder();
        ret.color = "none";
        ret.size = 0;
        return ret;
    }

    @Override
    public void deserialize(JSONObject json) throws Exception {
        color = json.optString("color");
        // size is read as a double, so a fractional JSON value keeps its fraction. A
        // missing size gives 0.
        size = json.optDouble("size", 0);
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject json = new JSONObject();
        json.put("color", color);
        json.put("size", size);
        return json;
    }
}
