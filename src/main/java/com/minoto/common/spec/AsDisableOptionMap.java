/*
 * One table of option values to disable, read from XML as an id, a keyPattern and one
 * AsDisableOptionEntry per child element, keyed by entry key in document order. AsSpec uses
 * getDisableOptionMapValues to remove these values from the configurable option list that has the
 * same id.
 */
package com.minoto.common.spec;

import com.minoto.common.spec.disable.AsDisableOptionEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class AsDisableOptionMap extends AsSpecNode {

    private String id;
    private String keyPattern;
    /**
     * A repeated key in the XML replaces the earlier entry but keeps its first position in
     * iteration order.
     */
    private Map<String, AsDisableOptionEntry> entries = new LinkedHashMap<String, AsDisableOptionEntry>();

    AsDisableOptionMap(AsSpecFactory specFactory) {
        super(specFactory);
    }

    @Override
    protected void _fromXml(Element element) {
        id = element.attributeValue("id");
        keyPattern = element.attributeValue("keyPattern");
        List<Element> values = element.elements();
        for (Element valueEntry : values) {
            AsDisableOptionEntry entry = new AsDisableOptionEntry(id,keyPattern);
            entry.fromXml(valueEntry);
            entries.put(entry.getKey(), entry);
        }
    }

    /**
     * Collects the values of every entry whose key matches per KeyPatterns.matchesKeyPattern, in
     * entry order and without duplicates, so [x, y] and [y] give [x, y].
     */
    public List<String> getDisableOptionMapValues(String key) {
        List<String> set = new ArrayList<String>();
        for (Map.Entry<String, AsDisableOptionEntry> entry : entries.entrySet()) {
            AsDisableOptionEntry value = entry.getValue();
            if ((KeyPatterns.matchesKeyPattern(value.getKey(), key))) {
                for (String v : value.getValues())
                    if (!set.contains(v))
                        set.add(v);
            }
        }
        return set;
    }

    /**
     * Returns the matching entries themselves in document order, or an empty list when none match.
     */
    public List<AsDisableOptionEntry> getDisableOptionMapEntries(String key) {
        List<AsDisableOptionEntry> list = new ArrayList<>();
        for (Map.Entry<String, AsDisableOptionEntry> entry : entries.entrySet()) {
            AsDisableOptionEntry value = entry.getValue();
            if ((KeyPatterns.matchesKeyPattern(value.getKey(), key))) {
                list.add(value);
            }
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getKeyPattern() {
        return keyPattern;
    }

}
