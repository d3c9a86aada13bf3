/*
 * Holds two print-related flags and converts them to and from a JSON object that uses the field
 * names as keys; defaultBackend turns printing on and leaves slicing off.
 */
package com.minoto.common.project;

import org.json.JSONObject;

public class Backend implements Serializer<JSONObject> {
    private static final long serialVersionUID = -7398808471365959702L;
    public boolean isPrint;

    public boolean slice;

    /**
     * Preset with isPrint true and slice false; a bare constructor leaves both flags false.
     */
    public static Backend defaultBackend() {
        Backend backend = new Backend();
        backend.isPrint = true;
        backend.slice = false;
        return backend;
    }

    @Override
    public void deserialize(JSONObject jsonOb) throws Exception {
        this.isPrint = jsonOb.optBoolean("isPrint");
        this.slice = jsonOb.optBoolean("slice");
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject jsonOb = new JSONObject();
        jsonOb.put("isPrint", this.isPrint);
        jsonOb.put("slice", this.slice);
        return jsonOb;
    }
}
