/*
 * An image record that converts to and from an "image" XML element, with its ids, URL, size,
 * order, name and capture time as attributes. useCount is neither written nor read here;
 * AsImageElement changes it as elements take and release the image.
 */
package com.minoto.common.spec;

import android.text.TextUtils;

import com.minoto.common.utils.SafeParser;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class AsImage extends AbstractXMLDisposer<Element> {
    public String id;
    public String encImgId;
    public String image_url;
    public String guid;

    public String shotTime;
    public double width;
    public double height;
    public String name;
    public int order;
    public int useCount;

    /**
     * Fills the given element with this image's attributes and returns that same element. Numbers
     * are written through string concatenation, so a width of 640 becomes "640.0".
     */
    protected Element _valuationElement(Element element) {
        element.addAttribute("id", id);
        element.addAttribute("encImgId", encImgId);
        element.addAttribute("image_url", image_url);
        element.addAttribute("guid", guid);
        element.addAttribute("order", order + "");
        element.addAttribute("name", name);
        element.addAttribute("width", width + "");
        element.addAttribute("height", height + "");
        element.addAttribute("shotTime", shotTime);
        return element;
    }

    @Override
    protected Element _toXml() {
        Element element = DocumentHelper.createElement("image");
        _valuationElement(element);
        return element;
    }

    @Override
    protected void _fromXml(Element element) {
        id = element.attributeValue("id");
        encImgId = element.attributeValue("encImgId");
        image_url = element.attributeValue("image_url");
        // When image_url is missing or empty, id takes its place. AsImageElement uses image_url as
        // a file path.
        if (TextUtils.isEmpty(image_url))
            image_url = id;
        width = SafeParser.parseDoubleOrDefault(element.attributeValue("width"), 0);
        height = SafeParser.parseDoubleOrDefault(element.attributeValue("height"), 0);
        order = SafeParser.parseIntOrDefault(element.attributeValue("order"), 0);
        name = element.attributeValue("name");
        guid = element.attributeValue("guid");
        shotTime = element.attributeValue("shotTime");
    }
}
