/*
 * Pairs a template spread with a template code, both filled from a remote template detail.
 */
package com.minoto.productbase.model.template;

import com.minoto.network.service.TemplateData;

public class TemplateSpreadInfo {
    public ASTemplateSpread spread;
    public String code;

    public void applyDetail(TemplateData.TemplateDetail detail) {
        // A null detail leaves both fields unchanged; otherwise the spread is created on first
        // use, and its element list and the code are replaced.
        if (detail != null) {
            if (spread == null) {
                spread = new ASTemplateSpread();
            }
            spread.xmlElements = detail.elements;
            code = detail.code;
        }
    }
}
