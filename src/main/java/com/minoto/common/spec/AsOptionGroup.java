/*
 * A named group of option entries read from XML, each built through the factory's
 * createOptionGroupEntry with the group id. Entries are kept twice: in a map by entry id for
 * lookup, and in a list for document order.
 */
package com.minoto.common.spec;

import com.minoto.common.spec.global.AsOptionGroupEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class AsOptionGroup extends AsSpecNode {

    private String id;
    private Map<String, AsOptionGroupEntry> entriesMap = new LinkedHashMap<>();
    private ArrayList<AsOptionGroupEntry> entries = new ArrayList<>();

    public AsOptionGroup(AsSpecFactory specFactory) {
        super(specFactory);
    }

    @Override
    protected void _fromXml(Element element) {
        List<Element> elements = (List<Element>) element.elements();
        id = element.attributeValue("id");
        for (Element valueEntry : elements) {
            AsOptionGroupEntry entry = specFactory.createOptionGroupEntry(id);
            entry.fromXml(valueEntry);
            // With a repeated entry id, the map keeps the last entry while the list keeps both.
            entriesMap.put(entry.getId(), entry);
            entries.add(entry);
        }
    }

    public AsOptionGroupEntry getOptionGroupEntry(String key) {
        return entriesMap.get(key);
    }

    public List<AsOptionGroupEntry> getOptionGroupEntries() {
        return entries;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the first entry marked default-selected. If none is marked it returns the first
     * entry, and with no entries it returns null.
     */
    public AsOptionGroupEntry getDefaultOptionGroupEntry() {
        for (AsOptionGroupEntry entry : entries) {
            if (entry.isDefaultSelected())
                return entry;
        }
        return entries.isEmpty() ? null : entries.get(0);
    }
}
