/*
 * One configurable option table read from XML. It holds an id, a keyPattern and one
 * AsConfigurableOptionEntry per child element, stored by entry key in document order. Lookups take
 * an already-resolved key and test it against each entry's key with KeyPatterns.matchesKeyPattern,
 * so one key can match several entries.
 */
package com.minoto.common.spec;

import android.text.TextUtils;

import com.minoto.common.spec.config.AsConfigurableOptionEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class AsConfigurableOptionMap extends AsSpecNode {

    private String id;
    private String keyPattern;
    /**
     * Both lookups walk this map in document order. A repeated key replaces the earlier entry's
     * value but keeps its first position.
     */
    private Map<String, AsConfigurableOptionEntry> optionMapEntry = new LinkedHashMap<String, AsConfigurableOptionEntry>();

    AsConfigurableOptionMap(AsSpecFactory specFactory) {
        super(specFactory);
    }

    @Override
    protected void _fromXml(Element element) {
        id = element.attributeValue("id");
        keyPattern = element.attributeValue("keyPattern");
        List<Element> values = element.elements();
        // Each entry is built with the table's own id and keyPattern.
        for (Element valueEntry : values) {
            AsConfigurableOptionEntry entry = new AsConfigurableOptionEntry(id,keyPattern);
            entry.fromXml(valueEntry);
            optionMapEntry.put(entry.getKey(), entry);
        }
    }

    /**
     * Merges the values of every matching entry in map order and skips values already collected,
     * so entries with [a, b] and [b, c] give [a, b, c].
     */
    public List<String> getOptionMapValues(String optionKey) {
        List<String> set = new ArrayList<String>();
        for (Map.Entry<String, AsConfigurableOptionEntry> entry : optionMapEntry.entrySet()) {
            AsConfigurableOptionEntry value = entry.getValue();
            if ((KeyPatterns.matchesKeyPattern(value.getKey(), optionKey))) {
                for (String key : value.getValues())
                    if (!set.contains(key))
                        set.add(key);
            }
        }
        return set;
    }

    private List<AsConfigurableOptionEntry> getOptionMapEntries(String optionKey) {
        List<AsConfigurableOptionEntry> list = new ArrayList<>();
        for (Map.Entry<String, AsConfigurableOptionEntry> entry : optionMapEntry.entrySet()) {
            AsConfigurableOptionEntry value = entry.getValue();
            if ((KeyPatterns.matchesKeyPattern(value.getKey(), optionKey))) {
                list.add(value);
            }
        }
        return list;
    }

    /*
     * Returns the last non-empty default value of any entry that matches the
     * provided key, or the first option if no default is defined.
     */
    public String getDefaultValue(String optionKey) {
        List<AsConfigurableOptionEntry> list = getOptionMapEntries(optionKey);
        String value = "";
        if (list != null && !list.isEmpty()) {
            // The loop does not stop at the first hit, so when matching entries have defaults "x"
            // and then "y", "y" is returned.
            for (AsConfigurableOptionEntry entry : list) {
                if (!TextUtils.isEmpty(entry.getDefaultValue())) {
                    value = entry.getDefaultValue();
                }
            }
        }
        // With no default, the fallback is the first merged option value, or "" when no entry
        // matches.
        if (TextUtils.isEmpty(value)) {
            List<String> set = getOptionMapValues(optionKey);
            if (set == null || set.isEmpty())
                value = "";
            else {
                value = set.get(0);
            }
        }
        return value;
    }

    public String getId() {
        return id;
    }

    public String getKeyPattern() {
        return keyPattern;
    }

}
