/*
 * Project model whose spec map lives in a ProjectSummary, which is saved and loaded alongside the
 * base project JSON. skuJson flattens the identity fields and that map into one object.
 */
package com.minoto.appbase.lps.model;

import com.minoto.common.project.BaseProject;
import com.minoto.common.project.ProjectSummary;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Project extends BaseProject<Page> {
    private static final long serialVersionUID = 775834406658662785L;
    private ProjectSummary summary = new ProjectSummary();

    public Project() {
        super(Page.class);
    }

    /**
     * putAll merges into the existing map, so keys absent from defaultSpec are kept.
     */
    public void setDefaultSpec(Map<String, String> defaultSpec) {
        summary.summary.defaultSetting.putAll(defaultSpec);
    }

    /**
     * Returns the live map, so callers such as LpsProjectHolder.projectSpec change the project
     * directly.
     */
    public Map<String, String> defaultSpec() {
        return summary.summary.defaultSetting;
    }

    @Override
    public void deserialize(JSONObject json) throws Exception {
        super.deserialize(json);
        summary.loadSummary(json);
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject me = super.serialize();
        summary.writeSummary(me);
        return me;
    }

    @Override
    public String skuJson() {
        JSONObject root = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            root.put("project", json);
            json.put("version", this.version);
            json.put("clientId", this.clientId);
            json.put("createAuthor", this.createAuthor);
            json.put("userId", this.userId);
            json.put("artisan", this.artisan);
            // Spec keys share the object with the identity fields, so a spec key with the same
            // name replaces that field.
            Set<String> keys = defaultSpec().keySet();
            for (String key : keys) {
                json.put(key, defaultSpec().get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }
}
