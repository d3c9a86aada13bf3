/*
 * Holds the in-memory template index that TemplateLoader reads: a flat list, lookups by template
 * code, per-key lists, and per-key groupings by orientation pattern and by image count.
 */
package com.minoto.book.model.template;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateCache {

    public List<TemplateItem> items = new ArrayList<>();
    public Map<String, TemplateItem> byCode = new HashMap<>();
    Map<String, List<TemplateItem>> byKey = new HashMap<>();
    Map<String, Map<String, List<TemplateItem>>> byPattern = new HashMap<>();
    Map<String, SparseArray<List<TemplateItem>>> byImageCount = new HashMap<>();
    /**
     * These four fields alias the maps above, so writing through either name is seen through the
     * other.
     */
    Map<String, TemplateItem> byGuid = byCode;
    Map<String, List<TemplateItem>> byType = byKey;
    Map<String, SparseArray<List<TemplateItem>>> byImageNum = byImageCount;
    Map<String, Map<String, List<TemplateItem>>> byLayout = byPattern;
}
