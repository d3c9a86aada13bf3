/*
 * Holds the frame model image list parsed from the comma-separated "image" attribute of its spec
 * XML element.
 */
package com.minoto.wallart.model.spec;

import com.minoto.common.spec.variable.AsVariableEntry;

import java.util.ArrayList;
import java.util.Collections;

import org.dom4j.Element;

public class FrameModelImagesAssetEntry extends AsVariableEntry {
    private static final long serialVersionUID = -5154633181136081623L;
    public ArrayList<String> images = new ArrayList<>();

    public FrameModelImagesAssetEntry(String key, String type) {
        super(key,type);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        String string = element.attributeValue("image");
        // Splitting does no trimming, so "a.png, b.png" stores " b.png" with its leading space.
        // Parts are appended to the list, not replacing it.
        String[] strings = string.split(",");
        Collections.addAll(images, strings);
    }
}
