/*
 * Gift page that adds frame border and inner border objects to the base page and saves them in its
 * JSON alongside the base fields.
 */
package com.minoto.appbase.gift.model;

import com.minoto.common.project.BasePage;

import org.json.JSONObject;

public class Page extends BasePage {

    private static final long serialVersionUID = -1041063965174646232L;

    public FrameBorder frameBorder;
    public BorderInFrame borderInFrame;

    @Override
    public void deserialize(JSONObject jo) throws Exception {
        super.deserialize(jo);

        // Absent keys create no object, so a page saved without borders keeps null here.
        JSONObject joFrameBorder = jo.optJSONObject("frameBorder");
        if (joFrameBorder != null) {
            frameBorder = new FrameBorder();
            frameBorder.deserialize(joFrameBorder);
        }

        JSONObject joBorderInFrame = jo.optJSONObject("borderInFrame");
        if (joBorderInFrame != null) {
            borderInFrame = new BorderInFrame();
            borderInFrame.deserialize(joBorderInFrame);
        }
    }


    @Override
    public JSONObject serialize() throws Exception {
        JSONObject jo = super.serialize();
        // Null borders are left out, matching the optional reads in deserialize.
        if (frameBorder != null) {
            jo.put("frameBorder", frameBorder.serialize());
        }
        if (borderInFrame != null) {
            jo.put("borderInFrame", borderInFrame.serialize());
        }
        return jo;
    }

    @Override
    public void notifySizeChanged(double width, double height) {
        // Only the page dimensions change; GiftProjectHolder.changeSize rebuilds the photo element
        // itself afterwards.
        this.width = width;
        this.height = height;
    }
}
