/*
 * Describes a foreground image asset taken from a spec variable: an image path, its size, and
 * eight x and eight y coordinates, all read from attributes of the XML element after the base
 * variable entry has parsed it. CalendarSpecFactory builds it for the cover, inner-page and
 * preview foreground asset variables. ElementGeometry uses (x1, y1) and (x2, y2) as the corners of
 * the image opening. ForegroundAssetViewFactory uses image, width and height to load and size the
 * overlay.
 */
package com.minoto.calendar.model.spec;

import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

/**
 * Spec 中 ForegroundAssets
 */
public class CalendarForegroundAssetsEntry extends AsVariableEntry {

    private static final long serialVersionUID = 4373096814881376841L;

    /**
     * The asset path handed to AssetUtils.fromAssetPath when loading. dom4j's attributeValue
     * returns null when the attribute is missing, so this can be null.
     */
    public String image;
    /**
     * Size in spec units. It is multiplied by the layout scale to size the overlay image view and
     * rounded to whole pixels.
     */
    public int width;
    public int height;
    /**
     * The shown geometry code reads only x1, x2, y1 and y2. The opening's width is x2 - x1 and its
     * height is y2 - y1, so swapped corners give negative sizes.
     */
    public float x1;
    public float x2;
    public float x3;
    public float x4;
    public float x5;
    public float x6;
    public float x7;
    public float x8;
    public float y1;
    public float y2;
    public float y3;
    public float y4;
    public float y5;
    public float y6;
    public float y7;
    public float y8;

    public CalendarForegroundAssetsEntry(String name, String value) {
        super(name, value);
    }

    @Override
    protected void _fromXml(Element root) {
        super._fromXml(root);
        this.image = root.attributeValue("image");
        this.width = SafeParser.parseIntOrDefault(root.attributeValue("width"), 0);
        this.height = SafeParser.parseIntOrDefault(root.attributeValue("height"), 0);

        this.x1 = SafeParser.parseFloatOrDefault(root.attributeValue("x1"), 0);
        this.x2 = SafeParser.parseFloatOrDefault(root.attributeValue("x2"), 0);
        this.x3 = SafeParser.parseFloatOrDefault(root.attributeValue("x3"), 0);
        this.x4 = SafeParser.parseFloatOrDefault(root.attributeValue("x4"), 0);
        this.x5 = SafeParser.parseFloatOrDefault(root.attributeValue("x5"), 0);
        this.x6 = SafeParser.parseFloatOrDefault(root.attributeValue("x6"), 0);
        this.x7 = SafeParser.parseFloatOrDefault(root.attributeValue("x7"), 0);
        this.x8 = SafeParser.parseFloatOrDefault(root.attributeValue("x8"), 0);

        this.y1 = SafeParser.parseFloatOrDefault(root.attributeValue("y1"), 0);
        this.y2 = SafeParser.parseFloatOrDefault(root.attributeValue("y2"), 0);
        this.y3 = SafeParser.parseFloatOrDefault(root.attributeValue("y3"), 0);
        this.y4 = SafeParser.parseFloatOrDefault(root.attributeValue("y4"), 0);
        this.y5 = SafeParser.parseFloatOrDefault(root.attributeValue("y5"), 0);
        this.y6 = SafeParser.parseFloatOrDefault(root.attributeValue("y6"), 0);
        this.y7 = SafeParser.parseFloatOrDefault(root.attributeValue("y7"), 0);
        this.y8 = SafeParser.parseFloatOrDefault(root.attributeValue("y8"), 0);
    }

}
