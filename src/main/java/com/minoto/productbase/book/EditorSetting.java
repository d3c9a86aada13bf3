/*
 * Editor preferences: layout and apply flags, a view toggle, and nested background, font and
 * border settings. All are round-tripped through JSON.
 */
package com.minoto.productbase.book;

import com.minoto.common.project.Border;
import com.minoto.common.project.Serializer;

import org.json.JSONObject;

public class EditorSetting implements Serializer<JSONObject> {
    private static final long serialVersionUID = -3021279839661747429L;

    /**
     * autoLayout and applyBackground default to true only for a new instance, because deserialize
     * reads missing flags as false.
     */
    public boolean autoLayout = true;
    public boolean applyBackground = true;
    public boolean applyBorderFrame = false;
    public boolean applyFont = false;

    public boolean professionalView = false;

    public Background background = new Background();
    public Font font = new Font();
    public Border border = new Border();

    @Override
    public void deserialize(JSONObject obj) throws Exception {
        // optBoolean returns false for a missing key, so an object without "autoLayout" turns that
        // option off.
        autoLayout = obj.optBoolean("autoLayout");
        applyBackground = obj.optBoolean("applyBackground");
        applyBorderFrame = obj.optBoolean("applyBorderFrame");
        applyFont = obj.optBoolean("applyFont");
        professionalView = obj.optBoolean("professionalView");

        // Each nested setting is replaced only when its object is present. Otherwise the field
        // keeps its current instance, which starts as a default.
        JSONObject backgroundObj = obj.optJSONObject("background");
        if (backgroundObj != null) {
            background = new Background();
            background.deserialize(backgroundObj);
        }

        JSONObject fontObj = obj.optJSONObject("font");
        if (fontObj != null) {
            font = new Font();
            font.deserialize(fontObj);
        }

        JSONObject borderObj = obj.optJSONObject("border");
        if (borderObj != null) {
            border = new Border();
            border.deserialize(borderObj);
        }
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("autoLayout", autoLayout);
        obj.put("applyBackground", applyBackground);
        obj.put("applyBorderFrame", applyBorderFrame);
        obj.put("applyFont", applyFont);
        obj.put("professionalView", professionalView);

        // These checks cover fields set to null from outside. deserialize itself never assigns
        // null to them.
        if (background != null) {
            obj.put("background", background.serialize());
        }
        if (font != null) {
            obj.put("font", font.serialize());
        }

        if (border != null) {
            obj.put("border", border.serialize());
        }
        return obj;
    }

}
