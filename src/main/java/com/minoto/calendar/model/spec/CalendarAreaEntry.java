/*
 * Holds a rectangle read from a spec XML element. The base entry parses first, then the x, y,
 * width and height attributes are parsed as doubles and kept for the read-only accessors.
 * ElementGeometry multiplies width and height by the render context's bleed scale.
 */
package com.minoto.calendar.model.spec;

import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

/**
 * Spec 中 calendarArea
 */
public class CalendarAreaEntry extends BaseParameterEntry {
    private static final long serialVersionUID = -4841200401913125412L;

    /**
     * All four values stay 0 until _fromXml runs, and 0 is also the default handed to SafeParser
     * for each attribute.
     */
    private double x;
    private double y;
    private double width;
    private double height;

    public CalendarAreaEntry(String name, String value) {
        super(name, value);
    }

    @Override
    protected void _fromXml(Element root) {
        // The base parse runs first, so the inherited state is set before the rectangle attributes
        // are read.
        super._fromXml(root);

        this.x = SafeParser.parseDoubleOrDefault(root.attributeValue("x"), 0d);
        this.y = SafeParser.parseDoubleOrDefault(root.attributeValue("y"), 0d);
        this.width = SafeParser.parseDoubleOrDefault(root.attributeValue("width"), 0d);
        this.height = SafeParser.parseDoubleOrDefault(root.attributeValue("height"), 0d);
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double width() {
        return width;
    }

    public double height() {
        return height;
    }
}
