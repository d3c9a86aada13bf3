/*
 * Holds four double edge values that GiftProjectHolder fills from the spec's "boardInFrame"
 * parameter, and converts them to and from JSON keyed left, top, right and bottom.
 */
package com.minoto.appbase.gift.model;

import com.minoto.common.project.Serializer;
import com.minoto.common.utils.SafeParser;

import org.json.JSONObject;

public class BorderInFrame implements Serializer<JSONObject> {
    private static final long serialVersionUID = -130659493053838907L;
    public double left;
    public double right;
    public double top;
    public double bottom;

    @Override
    public void deserialize(JSONObject jo) throws Exception {
        // Values are read through optString, so numbers written by serialize come back as text and
        // are parsed, with 0.0 as the fallback.
        left = SafeParser.parseDoubleOrDefault(jo.optString("left"), 0.0);
        top = SafeParser.parseDoubleOrDefault(jo.optString("top"), 0.0);
        right = SafeParser.parseDoubleOrDefault(jo.optString("right"), 0.0);
        bottom = SafeParser.parseDoubleOrDefault(jo.optString("bottom"), 0.0);
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("left", left);
        jo.put("top", top);
        jo.put("right", right);
        jo.put("bottom", bottom);
        return jo;
    }
}
