/*
 * Turns one key's list.xml into TemplateItems and registers each in the TemplateCache it was
 * given, which other keys share. The flat list and the guid map hold one item per guid across all
 * keys, while the key, orientation and image-count indexes are kept per key. Every insert is
 * guarded by guid, so loading the same key twice adds nothing new.
 */
package com.minoto.timeline.model.template;

import android.text.TextUtils;
import android.util.SparseArray;

import com.minoto.common.AppContext;
import com.minoto.common.logging.AppLog;
import com.minoto.common.utils.StreamUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Reads the template list of one "product:size" key from the assets
 * (products/timeline/&lt;product&gt;/templates/&lt;size&gt;/list.xml, one child of &lt;list&gt; per
 * template) into the shared cache, indexed by guid, by key, by orientation key and by image count.
 * A missing or unreadable list is logged and leaves the key out of the cache.
 */
class TemplateListParser {
    /**
     * Key in the form "product:size"; it chooses the asset folder and is the outer key of each
     * per-key index.
     */
    private final String key;
    private final TemplateCache cache;

    TemplateListParser(String key, TemplateCache cache) {
        this.key = key;
        this.cache = cache;
    }

    TemplateCache load() {
        InputStream in = null;
        try {
            in = AppContext.getApplication().getAssets().open(TemplateLoader.getTemplateDir(key) + "list.xml");
            Document document = DocumentHelper.parseText(StreamUtils.read(in));
            // dom4j's element("list") returns null when the root has no such child, so that case
            // throws here and ends up in the catch below.
            List<Element> nodes = document.getRootElement().element("list").elements();
            for (Element node : nodes) {
                TemplateItem item = new TemplateItem();
                item.fromXml(node);
                // Example: guid "t1" in folder F gives <templateDir>data/F/t1.xml as its data file
                // and <templateDir>data/F/t1.jpg as its preview.
                String dir = TemplateLoader.getTemplateDir(key) + "data" + File.separator
                        + TemplateLoader.getTemplateFolderName(item) + File.separator;
                item.dataSourceUrl = dir + item.guid + ".xml";
                item.previewImageUrl = dir + item.guid + ".jpg";
                // The first reading of a guid wins: a later list that names it reuses the cached
                // object, and the paths just computed are dropped.
                if (cache.templateByGuid.containsKey(item.guid)) {
                    item = cache.templateByGuid.get(item.guid);
                } else {
                    cache.templates.add(item);
                    cache.templateByGuid.put(item.guid, item);
                }
                // Runs for reused items too, so one shared object is indexed under every key whose
                // list names it.
                index(item);
            }
        } catch (Exception e) {
            // An error stops the loop, but items indexed before it stay in the cache.
            AppLog.log(e);
        } finally {
            StreamUtils.closeQuietly(in);
        }
        return cache;
    }

    private void index(TemplateItem item) {
        List<TemplateItem> byKey = cache.templatesByKey.get(key);
        if (byKey == null) {
            byKey = new ArrayList<>();
            cache.templatesByKey.put(key, byKey);
        }
        addOnce(byKey, item);

        Map<String, List<TemplateItem>> byOrientation = cache.templatesByProductAndSize.get(key);
        if (byOrientation == null) {
            byOrientation = new HashMap<>();
            cache.templatesByProductAndSize.put(key, byOrientation);
        }
        // Items with the same image count and the same horizontal and vertical counts share one
        // list under this key.
        String orientationKey = TemplateLoader.formatTemplateKey(item.imageNum, item.horizontalNum, item.verticalNum);
        List<TemplateItem> sameOrientation = byOrientation.get(orientationKey);
        if (sameOrientation == null) {
            sameOrientation = new ArrayList<>();
            byOrientation.put(orientationKey, sameOrientation);
        }
        addOnce(sameOrientation, item);

        SparseArray<List<TemplateItem>> byCount = cache.sparseTemplatesByProduct.get(key);
        if (byCount == null) {
            byCount = new SparseArray<>();
            cache.sparseTemplatesByProduct.put(key, byCount);
        }
        // Keyed by the plain image count, e.g. every 3-photo template of the key.
        List<TemplateItem> sameCount = byCount.get(item.imageNum);
        if (sameCount == null) {
            sameCount = new ArrayList<>();
            byCount.put(item.imageNum, sameCount);
        }
        addOnce(sameCount, item);
    }

    /**
     * Linear scan by guid, so each insert costs the length of the list and duplicates are silently
     * skipped.
     */
    private static void addOnce(List<TemplateItem> list, TemplateItem item) {
        for (TemplateItem existing : list) {
            if (TextUtils.equals(existing.guid, item.guid)) {
                return;
            }
        }
        list.add(item);
    }
}
