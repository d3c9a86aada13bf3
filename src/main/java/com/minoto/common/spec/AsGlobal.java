/*
 * Reads the spec's global section. dpi and imageQualityBufferPercent come from child element text,
 * image dimensions are keyed by title, and option groups are keyed by group id. Each option group
 * receives this node's factory, which it uses to build its entries.
 */
package com.minoto.common.spec;

import com.minoto.common.spec.global.AsImageDimenstion;
import com.minoto.common.utils.SafeParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class AsGlobal extends AsSpecNode {

    private int dpi;
    private Map<String, AsOptionGroup> optionGroups = new LinkedHashMap<>();
    private Map<String, AsImageDimenstion> imagedimenstions = new LinkedHashMap<>();
    private int imageQualityBufferPercent;

    AsGlobal(AsSpecFactory specFactory) {
        super(specFactory);
    }

    @Override
    protected void _fromXml(Element element) {
        // Both numbers are parsed from child element text with 0 passed as the default.
        dpi = SafeParser.parseIntOrDefault(element.elementText("dpi"), 0);
        imageQualityBufferPercent = SafeParser.parseIntOrDefault(element.elementText("imageQualityBufferPercent"), 0);
        // The imagedimenstions section is optional. When the same title appears twice, the later
        // dimension replaces the earlier one.
        Element imagedimenstionsElement = element.element("imagedimenstions");
        if (imagedimenstionsElement != null) {
            for (Element imagedimenstionElement : (List<Element>) imagedimenstionsElement.elements()) {
                AsImageDimenstion asImageDimenstion = new AsImageDimenstion();
                asImageDimenstion.fromXml(imagedimenstionElement);
                imagedimenstions.put(asImageDimenstion.getTitle(), asImageDimenstion);
            }
        }
        // Every child of options becomes an AsOptionGroup, and a repeated id replaces the earlier
        // group.
        Element optionsElement = element.element("options");
        List<Element> groups = (List<Element>) optionsElement.elements();
        for (Element groupElement : groups) {
            AsOptionGroup group = new AsOptionGroup(specFactory);
            group.fromXml(groupElement);
            optionGroups.put(group.getId(), group);
        }
    }

    /**
     * Returns null for an unknown id.
     */
    public AsOptionGroup getOptionGroup(String id) {
        return optionGroups.get(id);
    }

    public int getDpi() {
        return dpi;
    }

    public int getImageQualityBufferPercent() {
        return imageQualityBufferPercent;
    }

    /**
     * Returns the live map, so changes made by the caller affect this node.
     */
    public Map<String, AsImageDimenstion> getImagedimenstions() {
        return imagedimenstions;
    }
}
