/*
 * Gift project whose default spec lives in a ProjectSummary that is read and written with the
 * project JSON. Before each save, the defaults are replaced by a copy of the first page's spec, so
 * page-level edits become the saved defaults.
 */
package com.minoto.appbase.gift.model;

import com.minoto.common.project.BaseProject;
import com.minoto.common.project.ProjectSummary;
import com.minoto.productbase.model.ProjectJsonSerializer;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Project extends BaseProject<Page> {

    private static final long serialVersionUID = -2352571260306138960L;

    private ProjectSummary summary;


    public Project() {
        super(Page.class);

        // Created at construction so defaultSpec has a map even before any JSON is loaded.
        summary = new ProjectSummary();
    }

    public void setDefaultSpec(Map<String, String> specMap) {
        this.summary.summary.defaultSetting.putAll(specMap);
    }

    public Map<String, String> defaultSpec() {
        return summary.summary.defaultSetting;
    }

    @Override
    public void deserialize(JSONObject jo) throws Exception {
        super.deserialize(jo);

        // The summary is read after the base fields, from the same JSON object.
        summary.loadSummary(jo);
    }

    @Override
    public JSONObject serialize() throws Exception {
        // Must run before the summary is written; with no pages, the current defaults are saved
        // unchanged.
        resetSpec();

        JSONObject jo = super.serialize();

        summary.writeSummary(jo);

        return jo;
    }

    private void resetSpec() {
        if (!pages.isEmpty()) {
            // Clearing first drops any key that appears only in the old defaults.
            defaultSpec().clear();
            Page firstPage = pages.get(0);
            Iterator<String> iterator = firstPage.spec.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                defaultSpec().put(key, firstPage.spec.get(key));
            }
        }
    }

    @Override
    public String skuJson() {
        // The SKU JSON is built from the whole project by ProjectJsonSerializer.
        return ProjectJsonSerializer.toJson(this);
    }
}
