/*
 * Stores the four bleed margins, converts them to and from a JSON object, and compares two sets of
 * margins.
 */
package com.minoto.common.project;

import org.json.JSONObject;

public class Bleed implements Serializer<JSONObject> {
    private static final long serialVersionUID = -3231767030705997462L;
    /**
     * 上出血
     */
    public double top;

    /**
     * 下出血
     */
    public double bottom;

    /**
     * 左出血
     */
    public double left;

    /**
     * 右出血
     */
    public double right;

    @Override
    public void deserialize(JSONObject jsonOb) throws Exception {
        // Missing keys read as 0, so an empty object yields zero bleed on every side.
        this.top = jsonOb.optDouble("top", 0d);
        this.bottom = jsonOb.optDouble("bottom", 0d);
        this.left = jsonOb.optDouble("left", 0d);
        this.right = jsonOb.optDouble("right", 0d);
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject jsonOb = new JSONObject();
        jsonOb.put("top", this.top);
        jsonOb.put("bottom", this.bottom);
        jsonOb.put("left", this.left);

        jsonOb.put("right", this.right);
        return jsonOb;
    }


    /**
     * Uses exact double equality on all four sides; a null argument throws NullPointerException.
     */
    public boolean compare(Bleed that) {
        return that.bottom == this.bottom
                && that.top == this.top
                && that.left == this.left
                && that.right == this.right;
    }
}
