/*
 * Adds an optional border to the common page, read from and written to the "border" key of the
 * page JSON.
 */
package com.minoto.matrix.model;

import com.minoto.common.project.BasePage;

import org.json.JSONObject;

public class MatrixPage extends BasePage {

    private static final long serialVersionUID = -4760265123976592491L;

    public MatrixBorder border;

    @Override
    public void deserialize(JSONObject json) throws Exception {
        super.deserialize(json);

        JSONObject jsonBorder = json.optJSONObject("border");
        // When the key is absent, border is left as it was (null on a fresh page), and serialize
        // then omits it.
        if (jsonBorder != null) {
            border = new MatrixBorder();
            border.deserialize(jsonBorder);
        }
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject json = super.serialize();

        if (border != null) {
            json.put("border", border.serialize());
        }

        return json;
    }
}
