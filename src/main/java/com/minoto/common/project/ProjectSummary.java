/*
 * Reads and writes the nested Summary inside a larger project JSON object.
 */
package com.minoto.common.project;

import org.json.JSONObject;

public class ProjectSummary {

    public Summary summary = new Summary();

    public void loadSummary(JSONObject json) throws Exception {
        // A missing or non-object summary key keeps the current Summary, which starts empty,
        // instead of clearing it.
        JSONObject summaryJson = json.optJSONObject("summary");
        if (summaryJson != null) {
            summary = new Summary();
            summary.deserialize(summaryJson);
        }
    }

    /**
     * Writes the summary object plus a flat spec copy of defaultSetting; spec is always put, as {}
     * when there are no settings.
     */
    public void writeSummary(JSONObject json) throws Exception {
        if (summary != null) {
            json.put("summary", summary.serialize());
        }

        JSONObject settingJson = new JSONObject();

        if (summary != null && !summary.defaultSetting.isEmpty()) {
            for (String key: summary.defaultSetting.keySet()) {
                settingJson.put(key, summary.defaultSetting.get(key));
            }
        }

        json.put("spec", settingJson);
    }


}
