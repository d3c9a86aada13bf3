/*
 * Holds string settings in defaultSetting and maps them to a JSON object with a single
 * defaultSetting key; ProjectSummary nests this under summary.
 */
package com.minoto.common.project;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class Summary implements Serializer<JSONObject> {

    private static final long serialVersionUID = 127050248718055113L;

    /**
     * TreeMap keeps keys sorted, so serialize and ProjectSummary.writeSummary visit them in key
     * order.
     */
    public final Map<String, String> defaultSetting = new TreeMap<String, String>();

    @Override
    public void deserialize(JSONObject json) throws Exception {
        // Clearing first means keys absent from the new JSON do not survive from an earlier load.
        defaultSetting.clear();
        JSONObject dSetting = json.optJSONObject("defaultSetting");

        if (dSetting != null) {
            Iterator<String> keys = dSetting.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns each value into text, so a number 2 is stored as "2".
                String val = dSetting.optString(key);
                defaultSetting.put(key, val);
            }
        }
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject json = new JSONObject();

        JSONObject defaultSettingJson = new JSONObject();

        if (defaultSetting != null && defaultSetting.size() > 0) {
            for (String key : defaultSetting.keySet()) {
                defaultSettingJson.put(key, defaultSetting.get(key));
            }
        }

        // Always written, as {} when the map is empty.
        json.put("defaultSetting", defaultSettingJson);

        return json;
    }
}
