/*
 * A print page that adds a border and a print id to the base page JSON. On load it fills in a
 * rectangle shape if none is set. When the size changes it keeps its own orientation and passes
 * the final size to its elements.
 */
package com.minoto.appbase.print.model;

import android.text.TextUtils;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.spec.types.AsShapeType;

import org.json.JSONObject;

public class Page extends BasePage {
    private static final long serialVersionUID = -6706616365428968750L;
    public Border border;
    public String printId;

    @Override
    public void deserialize(JSONObject src) throws Exception {
        super.deserialize(src);
        JSONObject jBorder = src.optJSONObject("border");
        // Without a "border" object the field is left as it was, which is null on a fresh Page.
        if (jBorder != null) {
            border = new Border();
            border.deserialize(jBorder);
        }
        // A missing or empty shape becomes the rectangle type.
        if (TextUtils.isEmpty(spec.get("shape"))) {
            spec.put("shape", AsShapeType.RECT.toString());
        }
        // Reads an empty string when "printId" is absent. serialize skips empty ids, so a round
        // trip does not add the key.
        printId = src.optString("printId");
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject dest = super.serialize();
        if (border != null) {
            dest.put("border", border.serialize());
        }
        if (!TextUtils.isEmpty(printId)) {
            dest.put("printId", printId);
        }
        return dest;
    }

    @Override
    public void notifySizeChanged(double w, double h) {
        // A portrait page keeps its short side as the width. For example, w 1875 and h 1275 become
        // 1275 wide and 1875 high.
        if (isPortrait()) {
            width = Math.min(w, h);
            height = Math.max(w, h);
        } else {
            width = w;
            height = h;
        }
        // Elements are told the page size only after width and height are final.
        for (BaseElement ele : elements) {
            ele.notifyParentSizeChanged(width, height);
        }
    }
}
