package com.minoto.productbase.template;

import java.util.HashMap;
import java.util.Map;

/**
 * The template indexes loaded in this process, by "&lt;product id&gt;-&lt;size&gt;", so each list is
 * read or fetched once.
 */
public final class TemplateCache {
    private static final TemplateCache INSTANCE = new TemplateCache();

    private final Map<String, TemplateIndex> indexes = new HashMap<>();

    private TemplateCache() {
    }

    public static TemplateCache getInstance() {
        return INSTANCE;
    }

    public synchronized TemplateIndex get(String key) {
        return indexes.get(key);
    }

    public synchronized void put(String key, TemplateIndex index) {
        indexes.put(key, index);
    }
}
