/*
 * A print project made of Page objects that stores an optional summary, holding the default spec
 * settings, in its JSON next to the base project data.
 */
package com.minoto.appbase.print.model;

import com.minoto.common.project.BaseProject;
import com.minoto.common.project.Summary;
import com.minoto.productbase.model.ProjectJsonSerializer;

import org.json.JSONObject;

public class Project extends BaseProject<Page> {
    private static final long serialVersionUID = -2289201510776782924L;
    public Summary summary;

    public Project() {
        super(Page.class);
    }

    @Override
    public void deserialize(JSONObject jObj) throws Exception {
        // The summary is restored before the base class parses the rest of the object. A missing
        // "summary" leaves the field unchanged.
        JSONObject jSummary = jObj.optJSONObject("summary");
        if (jSummary != null) {
            summary = new Summary();
            summary.deserialize(jSummary);
        }
        super.deserialize(jObj);
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject dest = super.serialize();
        // A null summary is left out of the output.
        if (summary != null) {
            dest.put("summary", summary.serialize());
        }
        return dest;
    }

    @Override
    public String skuJson() {
        return ProjectJsonSerializer.toJson(this);
    }


}
