/*
 * Holds the items of one parsed template catalog, grouped in three ways over the same objects: by
 * sheet type, by sheet type and layout key, and by sheet type and image count.
 */
package com.minoto.productbase.template;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateIndex {
    public List<ASTemplateItem> items = new ArrayList<>();
    public Map<String, List<ASTemplateItem>> bySheetType = new HashMap<>();
    public Map<String, Map<String, List<ASTemplateItem>>> byLayout = new HashMap<>();
    public Map<String, SparseArray<List<ASTemplateItem>>> bySheetTypeAndCount = new HashMap<>();
}
