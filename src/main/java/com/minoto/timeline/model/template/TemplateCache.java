package com.minoto.timeline.model.template;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is shared through TemplateLoader. Outer keys are "product:size" strings. Inner keys
 * are orientation keys or image counts.
 */
public class TemplateCache {
    /**
     * all of the templates
     */
    public List<TemplateItem> templates = new ArrayList<>();

    public Map<String, TemplateItem> templateByGuid = new HashMap<>();

    /**
     * the templates categorize by the product library
     */
    Map<String, List<TemplateItem>> templatesByKey = new HashMap<>();

    /**
     * the templates categorize by the product library and the number of pics
     */
    Map<String, Map<String, List<TemplateItem>>> templatesByProductAndSize = new HashMap<>();

    Map<String, SparseArray<List<TemplateItem>>> sparseTemplatesByProduct = new HashMap<>();
}
