/*
 * Wraps a single template GUID and round-trips it through JSON under the key tplGuid.
 */
package com.minoto.common.project;

import org.json.JSONObject;

public class Template implements Serializer<JSONObject> {

    private static final long serialVersionUID = -3249890597009188368L;
    public String tplGuid = "";

    @Override
    public void deserialize(JSONObject json) throws Exception {
        // A missing key gives the empty string, matching the field's initial value.
        tplGuid = json.optString("tplGuid");
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject json = new JSONObject();
        json.put("tplGuid", tplGuid);
        return json;
    }
}
