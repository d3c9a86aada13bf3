/*
 * Page model that adds two style ids to the base page's JSON form and reports its orientation from
 * its size.
 */
package com.minoto.appbase.lps.model;

import com.minoto.common.project.BasePage;

import org.json.JSONObject;

public class Page extends BasePage {
    private static final long serialVersionUID = 5075269976122948712L;
    public String styleId;
    public String styleItemId;

    @Override
    public void deserialize(JSONObject json) throws Exception {
        super.deserialize(json);
        // optString yields an empty string when a key is absent, so JSON without these keys still
        // loads.
        styleId = json.optString("styleId");
        styleItemId = json.optString("styleItemId");
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject me = super.serialize();
        me.put("styleId", styleId);
        me.put("styleItemId", styleItemId);
        return me;
    }

    /**
     * A square page counts as portrait.
     */
    public boolean isLandscape() {
        return width>height;
    }
}
