/*
 * Fills a shared TemplateCache with template items for one template type. When the product
 * parameter supports remote specs, the items come from a template list service. Otherwise they
 * come from a bundled list.xml asset. Each accepted item is appended to cache.items, put in byGuid
 * and added to three per-type indexes that skip guids they already hold. A guid already in byGuid
 * reuses the cached item in place of the new one. Errors are logged, and the cache is returned
 * with whatever was added before the failure.
 */
package com.minoto.book.model.template;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.logging.AppLog;
import com.minoto.common.spec.AsBaseElement;
import com.minoto.common.spec.TextElementChecker;
import com.minoto.common.spec.types.AsPressBookSheetType;
import com.minoto.common.utils.StreamUtils;
import com.minoto.network.service.GetTemplateList;
import com.minoto.network.service.TemplateData;
import com.minoto.productbase.template.TemplateCoverTypes;
import com.minoto.productbase.template.TemplateUrls;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

class TemplateListLoader {
    private String type;
    private TemplateCache cache;
    private Map<String, String> params;

    /**
     * The cache is filled in place. params must hold "product", and a server load also reads
     * "cover".
     */
    TemplateListLoader(String type, TemplateCache cache, Map<String, String> p) {
        this.type = type;
        this.cache = cache;
        this.params = p;
    }

    /**
     * load() returns the same cache instance that was passed to the constructor.
     */
    public TemplateCache load() {
        if (ProductType.isSupportRemoteSpec(params.get("product"))) {
            return loadFromServer();
        }
        return loadFromAssets();
    }

    /**
     * The whole list is read as text and then parsed with dom4j. The stream is also closed in
     * finally, so it is closed even when reading or parsing throws.
     */
    private TemplateCache loadFromAssets() {
        InputStream is = openListStream();
        try {

            String docStr = StreamUtils.read(is);
            StreamUtils.closeAll(new Closeable[]{is});

            Document doc = DocumentHelper.parseText(docStr);

            return parseDocument(doc);
        } catch (Exception e) {
            AppLog.log(e);
        } finally {
            StreamUtils.closeAll(new Closeable[]{is});
        }
        return cache;
    }

    private TemplateCache loadFromServer() {
        String cover = params.get("cover");
        // The category id is the text after the last colon, so "a:b:17" gives "17". A type with no
        // colon has lastIndexOf -1, so the whole type is used.
        int beginIndex = type.lastIndexOf(":");
        String categoryId = type.substring(beginIndex + 1);
        boolean isFmaInner = type.contains("FMA_INNER");
        // FMA_INNER types request spread sheets and send an empty cover. Every other type requests
        // single sheets and sends the "cover" parameter.
        int coverType = isFmaInner ? TemplateCoverTypes.SHEET_SPREAD : TemplateCoverTypes.SHEET_SINGLE;
        cover = isFmaInner ? "" : cover;
        try {
            GetTemplateList service = new GetTemplateList(coverType, categoryId, cover);
            GetTemplateList.Result r = service.sync();
            // An unsuccessful request, or null or empty data, adds nothing, and the cache comes
            // back unchanged.
            if (r.isSuccessful() && r.data != null && !r.data.isEmpty()) {
                for (TemplateData td : r.data) {
                    // templates of page type 1 are skipped
                    if (td.pageType == 1) {
                        continue;
                    }
                    TemplateItem item = new TemplateItem();
                    item.transformFromRemoteTemplate(td);
                    item.previewImageUrl = new TemplateUrls().buildThumbnailUrl(item.designSize, item.guid);
                    // When the guid is already cached, the cached item is kept and indexed, and
                    // the newly fetched fields are dropped.
                    if (cache.byGuid.containsKey(item.guid)) {
                        item = cache.byGuid.get(item.guid);
                    }
                    cache.items.add(item);
                    cache.byGuid.put(item.guid, item);
                    indexByType(item);
                    indexByImageNum(item);
                    indexByLayout(item);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return cache;
    }

    /**
     * The root must have a "list" child element. Each child of that element becomes one template
     * item.
     */
    private TemplateCache parseDocument(Document doc) {
        if (doc != null) {
            Element root = doc.getRootElement();
            Element listRoot = root.element("list");
            List<Element> elementList = listRoot.elements();
            for (Element e : elementList) {
                TemplateItem item = new TemplateItem();
                item.fromXml(e);
                item.templateType = type;
                // The data file and the preview share one directory and differ only in the
                // extension, .xml or .jpg.
                item.dataSourceUrl = getItemDirectory(item) + item.guid + ".xml";
                item.previewImageUrl = getItemDirectory(item) + item.guid + ".jpg";

                // inner templates only keep sheets of type OTHER
                if (type.contains("FMA_INNER") && item.pressBookSheet != null && item.pressBookSheet != AsPressBookSheetType.OTHER) {
                    // An item with no sheet type is kept for inner templates.
                    continue;
                }

                // Only a guid that is not yet cached has its spread loaded from assets. If that
                // load returns null, the item is skipped and nothing is added to any index.
                if(cache.byGuid.containsKey(item.guid)) {
                    item = cache.byGuid.get(item.guid);
                } else {
                    SpreadTemplate source = SpreadTemplate.loadFromAsset(item);
                    if(source == null) {
                        continue;
                    }

                    item.textElementCount = countSpreadElements(source.spread);
                }
                cache.items.add(item);
                cache.byGuid.put(item.guid, item);
                indexByType(item);
                indexByImageNum(item);
                indexByLayout(item);
            }
        }

        return cache;
    }

    private String getItemDirectory(TemplateItem item) {
        // The path is the type's template directory, then "data", then the item's folder name,
        // with a trailing separator.
        return TemplateLoader.templateDirectoryPath(item.templateType) + "data" + File.separator + TemplateLoader.templateFolderName(item) + File.separator;
    }

    /**
     * The list is keyed by this loader's type. A linear guid scan keeps each guid in the list at
     * most once.
     */
    private void indexByType(TemplateItem item) {
        List<TemplateItem> value = cache.byType.get(type);
        if(value == null){
            value = new CopyOnWriteArrayList<TemplateItem>();
            cache.byType.put(type, value);
        }
        for(TemplateItem ti0 : value) {
            if(TextUtils.equals(ti0.guid, item.guid)) {
                return;
            }
        }

        value.add(item);
    }

    /**
     * This is a two-level index, first by type and then by image count in a SparseArray, with a
     * guid check at the inner list.
     */
    private void indexByImageNum(TemplateItem item) {
        int key = item.imageNum;
        SparseArray<List<TemplateItem>> value = cache.byImageNum.get(type);
        if(value == null) {
            value = new SparseArray<List<TemplateItem>>();
            cache.byImageNum.put(type, value);
        }

        List<TemplateItem> list = value.get(key);
        if(list == null) {
            list = new CopyOnWriteArrayList<TemplateItem>();
            value.put(key, list);
        }

        for(TemplateItem ti0 : list) {
            if(TextUtils.equals(ti0.guid, item.guid)) {
                return;
            }
        }

        list.add(item);
    }

    private void indexByLayout(TemplateItem item) {
        // The layout key is built from the image count and the horizontal and vertical counts, so
        // items with equal counts share one list.
        String key = TemplateLoader.formatCountKey(item.imageNum, item.horizontalNum, item.verticalNum);
        Map<String, List<TemplateItem>> value = cache.byLayout.get(type);
        if(value == null) {
            value = new HashMap<String, List<TemplateItem>>();
            cache.byLayout.put(type, value);
        }

        List<TemplateItem> list = value.get(key);
        if(list == null) {
            list = new CopyOnWriteArrayList<TemplateItem>();
            value.put(key, list);
        }

        for(TemplateItem ti0 : list) {
            if(TextUtils.equals(ti0.guid, item.guid)) {
                return;
            }
        }

        list.add(item);
    }

    /**
     * Only elements accepted by TextElementChecker are counted. A null spread gives 0.
     */
    private int countSpreadElements(TemplateSpread spread) {
        int count = 0;
        if (spread != null) {
            List<AsBaseElement> elements = spread.elements();
            for (AsBaseElement e : elements) {
                if (TextElementChecker.isTextElement(e)) {
                    count++;
                }
            }
        }

        return count;
    }

    private String getListPath() {
        return TemplateLoader.templateDirectoryPath(type) + "list.xml";
    }

    /**
     * The list is opened from the application assets. On an IOException the error is logged and
     * null is returned.
     */
    private InputStream openListStream() {
        try {
            AssetManager assetManager = AppContext.getApplication().getAssets();
            return assetManager.open(getListPath());
        } catch (IOException e) {
            AppLog.log(e);
        }
        return null;
    }
}
