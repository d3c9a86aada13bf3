/*
 * Variable entry that, on top of what the base entry reads, takes an image path, integer width and
 * height, and four float coordinates from attributes of an XML element. StandSpecFactory creates
 * it for the asset variables, and PageLayoutMetrics reads these fields to place and size a page
 * background.
 */
package com.minoto.appbase.lps.model.spec;

import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class StandAssetsEntry extends AsVariableEntry
{
    private static final long serialVersionUID = -7347221084468815188L;

    public String image;
    
    public int width;

    public int height;

    public float x1;

    public float x2;

    public float y1;

    public float y2;

    public StandAssetsEntry(String name, String value)
    {
        super(name, value);
    }

    @Override
    protected void _fromXml(Element ele)
    {
        // The base entry parses its own attributes first; each numeric attribute below is then
        // parsed with 0 passed as the default value.
        super._fromXml(ele);
        image = ele.attributeValue("image");
        width = SafeParser.parseIntOrDefault(ele.attributeValue("width"), 0);
        height = SafeParser.parseIntOrDefault(ele.attributeValue("height"), 0);
        x1 = SafeParser.parseFloatOrDefault(ele.attributeValue("x1"), 0f);
        x2 = SafeParser.parseFloatOrDefault(ele.attributeValue("x2"), 0f);
        y1 = SafeParser.parseFloatOrDefault(ele.attributeValue("y1"), 0f);
        y2 = SafeParser.parseFloatOrDefault(ele.attributeValue("y2"), 0f);
    }

}
