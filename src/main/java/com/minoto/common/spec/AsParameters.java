/*
 * A parameter table read from XML, with an id, a keyPattern and one BaseParameterEntry per child
 * element. Entries are built through the factory, so the factory decides the entry type.
 */
package com.minoto.common.spec;

import com.minoto.common.spec.parameters.BaseParameterEntry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class AsParameters extends AsSpecNode {
    private String id;
    private String keyPattern;
    private Map<String, BaseParameterEntry> entries = new LinkedHashMap<String, BaseParameterEntry>();

    public AsParameters(AsSpecFactory specFactory) {
        super(specFactory);
    }

    @Override
    protected void _fromXml(Element element) {
        id = element.attributeValue("id");
        keyPattern = element.attributeValue("keyPattern");

        List<Element> values = element.elements();
        for (Element valueEntry : values) {

            BaseParameterEntry entry = specFactory.createParameterEntry(id, keyPattern);
            entry.fromXml(valueEntry);
            // A repeated key replaces the earlier entry but keeps its first position in iteration
            // order.
            entries.put(entry.getKey(), entry);
        }
    }

    /**
     * Returns the first entry in document order whose key matches the resolved key, or null when
     * none matches.
     */
    public BaseParameterEntry getParameterEntry(String key) {
        for (BaseParameterEntry entry : entries.values()) {
            if (KeyPatterns.matchesKeyPattern(entry.getKey(), key)) {
                return entry;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public String getKeyPattern() {
        return keyPattern;
    }

}
