/*
 * A positioned canvas element, written to and read from one "element" XML node with its geometry
 * as attributes. It keeps two geometries: the original px, py, pw and ph, and the canvas x, y,
 * width and height. onChangeSize derives the canvas geometry from the original by scaling. An
 * element read without an id gets one from DeviceUtils.randomUuid().
 */
package com.minoto.common.spec;

import android.text.TextUtils;

import com.minoto.common.model.IJsonObject;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.SafeParser;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class AsBaseElement extends AbstractXMLDisposer<Element> implements IJsonObject {
    public String type;
    private String local_element_id;
    public double x; // canvas geometry
    public double y; // canvas geometry
    public double width; // canvas geometry
    public double height; // canvas geometry
    public double px; // original geometry
    public double py; // original geometry
    public double pw; // original geometry
    public double ph; // original geometry
    public int rot; // rotation
    public int dep; // depth
    public String groupId;

    @Override
    protected Element _toXml() {
        // Numbers are written by string concatenation, so a double 12 becomes "12.0" and a rot of
        // 90 becomes "90".
        Element element = DocumentHelper.createElement("element");
        element.addAttribute("type", type);
        if (!TextUtils.isEmpty(local_element_id))
            element.addAttribute("local_element_id", local_element_id);
        element.addAttribute("x", x + "");
        element.addAttribute("y", y + "");
        element.addAttribute("width", width + "");
        element.addAttribute("height", height + "");
        element.addAttribute("px", px + "");
        element.addAttribute("py", py + "");
        element.addAttribute("pw", pw + "");
        element.addAttribute("ph", ph + "");
        element.addAttribute("rot", rot + "");
        element.addAttribute("dep", dep + "");
        // A null groupId is left out, so reading it back yields null.
        if (groupId != null)
            element.addAttribute("groupId", groupId);
        return element;
    }

    @Override
    protected void _fromXml(Element element) {
        type = element.attributeValue("type");
        local_element_id = element.attributeValue("local_element_id");
        groupId = element.attributeValue("groupId");
        // An absent or empty local_element_id is replaced here, while _toXml leaves the attribute
        // out only when the id is empty.
        if (TextUtils.isEmpty(local_element_id))
            local_element_id = DeviceUtils.randomUuid();
        // Each numeric attribute goes through SafeParser with 0 passed as its default.
        x = SafeParser.parseDoubleOrDefault(element.attributeValue("x"), 0);
        y = SafeParser.parseDoubleOrDefault(element.attributeValue("y"), 0);
        width = SafeParser.parseDoubleOrDefault(element.attributeValue("width"), 0);
        height = SafeParser.parseDoubleOrDefault(element.attributeValue("height"), 0);
        px = SafeParser.parseDoubleOrDefault(element.attributeValue("px"), 0);
        py = SafeParser.parseDoubleOrDefault(element.attributeValue("py"), 0);
        pw = SafeParser.parseDoubleOrDefault(element.attributeValue("pw"), 0);
        ph = SafeParser.parseDoubleOrDefault(element.attributeValue("ph"), 0);
        rot = SafeParser.parseIntOrDefault(element.attributeValue("rot"), 0);
        dep = SafeParser.parseIntOrDefault(element.attributeValue("dep"), 0);
    }

    /**
     * This scales the original geometry, not the current canvas values, so repeated calls do not
     * compound. With pw 200, px 40 and wRatio 1.5, width becomes 300 and x becomes 60.
     */
    public void onChangeSize(double wRatio, double hRatio) {
        width = pw * wRatio;
        height = ph * hRatio;
        x = px * wRatio;
        y = py * hRatio;
    }

    public String getElementId() {
        return local_element_id;
    }

    public void setElementId(String elementId) {
        this.local_element_id = elementId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A square element, where width equals height, counts as horizontal.
     */
    public boolean isHorizontal() {
        return width >= height;
    }
}
