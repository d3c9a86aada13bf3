/*
 * Parses an XML element into variable entries: each child element becomes an entry made by the
 * spec factory with this element's id and keyPattern attributes, then stored under the entry's own
 * key. Lookup walks the entries in insertion order and returns the first whose key, read as a
 * pattern, matches the given key, or null if none does.
 */
package com.minoto.common.spec;

import com.minoto.common.spec.variable.AsVariableEntry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * //<variables id="..." keyPattern="...">...</variables>
 */
public class AsVariables extends AsSpecNode
{
    private Map<String, AsVariableEntry> variablesEntries;

    private String id;
    private String keyPattern;

    public AsVariables(AsSpecFactory specFactory)
    {
        super(specFactory);
        variablesEntries = new LinkedHashMap<String, AsVariableEntry>();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void _fromXml(Element xmlElement)
    {
        id = xmlElement.attributeValue("id");
        keyPattern = xmlElement.attributeValue("keyPattern");


        List<Element> entriesElements = xmlElement.elements();
        for (Element entryElement : entriesElements)
        {
            AsVariableEntry variablesEntry = specFactory.createVariablesEntry(id, keyPattern);
            variablesEntry.fromXml(entryElement);

            // A repeated key keeps its first position in iteration order but takes the later
            // entry.
            variablesEntries.put(variablesEntry.getKey(), variablesEntry);
        }
    }

    public AsVariableEntry getVariablesEntry(String additionalKey)
    {
        for(AsVariableEntry variablesEntry: variablesEntries.values())
        {
            if(KeyPatterns.matchesKeyPattern(variablesEntry.getKey(), additionalKey))
                return variablesEntry;
        }
        return null;
    }

    public String getId()
    {
        return id;
    }

    public String getKeyPattern()
    {
        return keyPattern;
    }
}
