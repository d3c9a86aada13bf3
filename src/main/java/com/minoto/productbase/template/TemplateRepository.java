/*
 * Loads template catalogs for one product type and answers filtered queries over them. PB_LBB and
 * PB_LBB_N products fetch three remote template groups and merge them; other products read an
 * index XML and parse each entry with dom4j. Either way the resulting TemplateIndex is stored in
 * TemplateCache under "productId-size", so later lookups for the same size skip loading. Queries
 * read one of the index maps and drop items that fail the caller's filter or the TemplateUtils
 * support check. They sort by spread, and when nothing is left, retry once with a normalized sheet
 * size.
 */
package com.minoto.productbase.template;

import android.text.TextUtils;
import android.util.SparseArray;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.spec.AsBaseElement;
import com.minoto.common.spec.TextElementChecker;
import com.minoto.common.spec.elements.AsTextElement;
import com.minoto.network.service.GetTemplateDetail;
import com.minoto.network.service.GetTemplateGroup;
import com.minoto.network.service.TemplateData;
import com.minoto.productbase.resource.ResourceLoader;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.productbase.model.template.ASTemplateSpread;
import com.minoto.productbase.model.template.TemplateSpreadInfo;
import com.minoto.resources.StreamSource;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TemplateRepository {
    /**
     * Log tag for the errors recorded by the filter methods.
     */
    private static final String tag = TemplateRepository.class.getSimpleName();

    /**
     * Decides both where templates come from and which templates pass the support check.
     */
    private ProductType productType;

    public TemplateRepository(ProductType productType) {
        this.productType = productType;
    }

    /**
     * Returns the cached index when present. Otherwise it reads the index XML found by
     * TemplateXmlLoader, parses it and caches the result, even an empty index from a failed parse.
     * Returns null, caching nothing, when the loader finds no source. Callers pass a sheet size
     * here despite the parameter name.
     */
    public TemplateIndex loadTemplates(String sheetType) {
        String cacheKey = productType.getId() + "-" + sheetType;
        TemplateIndex cached = TemplateCache.getInstance().get(cacheKey);
        if (cached != null) {
            return cached;
        }

        StreamSource originStreamSource = TemplateXmlLoader.create(AppContext.getApplication(), productType, sheetType).load();
        if (originStreamSource == null) {
            return null;
        }

        String templateIndexString = ResourceLoader.readText(originStreamSource);
        TemplateIndex index = parseIndexXml(templateIndexString);
        TemplateCache.getInstance().put(cacheKey, index);
        return index;
    }

    // Merges the remote hard cover, paper cover and inner page groups into one cached index
    private Observable<TemplateIndex> fetchTemplateGroups(final String sheetType) {
        // Uses the same key format as loadTemplates, so either source fills and reads the same
        // cache entry.
        String cacheKey = productType.getId() + "-" + sheetType;
        TemplateIndex cached = TemplateCache.getInstance().get(cacheKey);
        if (cached != null) {
            return Observable.just(cached);
        }

        // Cover groups are requested with the single-sheet type, one for each cover kind, while
        // inner pages use the spread type with no cover kind.
        final GetTemplateGroup hardCoverGroup = new GetTemplateGroup(TemplateCoverTypes.SHEET_SINGLE, sheetType, AsBookCoverType.HARD.name());
        final GetTemplateGroup paperCoverGroup = new GetTemplateGroup(TemplateCoverTypes.SHEET_SINGLE, sheetType, AsBookCoverType.PAPER.name());
        final GetTemplateGroup innerPageGroup = new GetTemplateGroup(TemplateCoverTypes.SHEET_SPREAD, sheetType, "");

        // zip waits for one result from each of the three requests, in argument order; if any
        // request fails, the whole stream fails and nothing is cached.
        return Observable.zip(
                hardCoverGroup.async(),
                paperCoverGroup.async(),
                innerPageGroup.async(),
                new Function3<GetTemplateGroup.Result, GetTemplateGroup.Result, GetTemplateGroup.Result, TemplateIndex>() {
                    @Override
                    public TemplateIndex apply(GetTemplateGroup.Result group1, GetTemplateGroup.Result group2, GetTemplateGroup.Result group3) throws Exception {
                        List<GetTemplateGroup.Result> groupResults = new ArrayList<>();
                        TemplateIndex index = new TemplateIndex();

                        groupResults.add(group1);
                        groupResults.add(group2);
                        groupResults.add(group3);

                        // Every remote template is converted and then added to all three index
                        // maps, exactly as buildIndexFromDocument does for XML entries.
                        for (GetTemplateGroup.Result groupResult : groupResults) {
                            for (GetTemplateGroup.TemplateGroup templateGroup : groupResult.data) {
                                for (TemplateData data : templateGroup.subList) {
                                    ASTemplateItem item = new ASTemplateItem();
                                    item.transformFromRemoteTemplate(data);
                                    index.items.add(item);

                                    indexBySheetType(index, item);
                                    indexBySheetTypeAndCount(index, item);
                                    indexByLayout(index, item);
                                }
                            }
                        }

                        // Caching happens only here, after all three groups were merged, so a
                        // partial failure leaves no entry behind.
                        TemplateCache.getInstance().put(cacheKey, index);

                        return index;
                    }
                });
    }

    /**
     * Remote groups for PB_LBB and PB_LBB_N, local XML for every other product; fromCallable
     * defers loadTemplates until subscription.
     */
    public Observable<TemplateIndex> observeTemplates(final String sheetType) {
        if (this.productType == ProductType.PB_LBB || this.productType == ProductType.PB_LBB_N) {
            return fetchTemplateGroups(sheetType);
        } else {
            return Observable.fromCallable(() -> loadTemplates(sheetType));
        }
    }

    /**
     * First tries the exact sheet size; only an empty result triggers a second lookup with the
     * normalized size.
     */
    public List<ASTemplateItem> filterTemplates(String sheetSize, String sheetType, TemplateItemFilter filter) {
        List<ASTemplateItem> result = filterTemplatesFromCache(sheetSize, sheetType, filter);
        if (result == null || result.isEmpty()) {
            String normalizedSheetSize = normalizeSheetType(sheetSize);
            return filterTemplatesFromCache(normalizedSheetSize, sheetType, filter);
        }
        return result;
    }

    private List<ASTemplateItem> filterTemplatesFromCache(String sheetSize, String sheetType, TemplateItemFilter filter) {
        TemplateIndex index = loadTemplates(sheetSize);
        return filterTemplatesBySheetType(index, sheetSize, sheetType, filter);
    }

    /**
     * Never throws and never returns null. An unknown sheet type yields a null group, which
     * becomes an empty list; a null index causes an exception that is logged and also yields an
     * empty list. The group is sorted by spread before filtering, which reorders the list stored
     * in the index itself.
     */
    private List<ASTemplateItem> filterTemplatesBySheetType(TemplateIndex index, String sheetSize, String sheetType, TemplateItemFilter filter) {
        List<ASTemplateItem> result = null;
        try {
            result = index.bySheetType.get(sheetType);
            sortBySpread(result);
            result = TemplateUtils.filterSupportedTemplates(result, this.productType, filter);
        } catch (Throwable t) {
            ErrorLogger.logError(tag, "doFilterTemplatesBySheetType, size=" + sheetSize + ", sheetType=" + sheetType);
        }
        return result == null ? new ArrayList<ASTemplateItem>() : result;
    }

    /**
     * Loads the index for the given size and, if filtering it yields nothing, switches to the
     * index for the normalized size. The final map filters again on whichever index arrived, so a
     * successful first pass is filtered twice.
     */
    public Observable<List<ASTemplateItem>> observeFilteredTemplates(final String sheetSize, final String sheetType, final TemplateItemFilter filter) {
        return observeTemplates(sheetSize).flatMap(new Function<TemplateIndex, ObservableSource<TemplateIndex>>() {
            @Override
            public ObservableSource<TemplateIndex> apply(TemplateIndex index) throws Exception {
                List<ASTemplateItem> result = filterTemplatesBySheetType(index, sheetSize, sheetType, filter);
                if (result == null || result.isEmpty()) {
                    String normalized = normalizeSheetType(sheetSize);
                    return observeTemplates(normalized);
                }
                return Observable.just(index);
            }
        }).map(new Function<TemplateIndex, List<ASTemplateItem>>() {
            @Override
            public List<ASTemplateItem> apply(TemplateIndex index) throws Exception {
                return filterTemplatesBySheetType(index, sheetSize, sheetType, filter);
            }
        });
    }

    /**
     * The given index serves only the first attempt; the retry loads the normalized size's index
     * through loadTemplates, using the cache when possible.
     */
    public List<ASTemplateItem> filterTemplatesByCount(TemplateIndex index, String sheetSize, String sheetType, int imageCount, TemplateItemFilter filter) {
        List<ASTemplateItem> result = filterTemplatesBySheetTypeAndCount(index, sheetSize, sheetType, imageCount, filter);
        if (result == null || result.isEmpty()) {
            String normalizedSheetSize = normalizeSheetType(sheetSize);
            return filterTemplatesByCountFromCache(normalizedSheetSize, sheetType, imageCount, filter);
        }
        return result;
    }

    /**
     * Same two-step retry as observeFilteredTemplates, but reading the per-count groups instead of
     * whole sheet type groups.
     */
    public Observable<List<ASTemplateItem>> observeTemplatesByCount(final String sheetSize, final String sheetType, final int imageCount, final TemplateItemFilter filter) {
        return observeTemplates(sheetSize).flatMap(new Function<TemplateIndex, ObservableSource<TemplateIndex>>() {
            @Override
            public ObservableSource<TemplateIndex> apply(TemplateIndex index) throws Exception {
                List<ASTemplateItem> result = filterTemplatesBySheetTypeAndCount(index, sheetSize, sheetType, imageCount, filter);
                if (result == null || result.isEmpty()) {
                    String normalized = normalizeSheetType(sheetSize);
                    return observeTemplates(normalized);
                }
                return Observable.just(index);
            }
        }).map(new Function<TemplateIndex, List<ASTemplateItem>>() {
            @Override
            public List<ASTemplateItem> apply(TemplateIndex index) throws Exception {
                return filterTemplatesBySheetTypeAndCount(index, sheetSize, sheetType, imageCount, filter);
            }
        });
    }

    private List<ASTemplateItem> filterTemplatesByCountFromCache(String sheetSize, String sheetType, int imageCount, TemplateItemFilter filter) {
        TemplateIndex index = loadTemplates(sheetSize);
        return filterTemplatesBySheetTypeAndCount(index, sheetSize, sheetType, imageCount, filter);
    }

    /**
     * Unlike filterTemplatesBySheetType, this filters first and then sorts, so the spread sort
     * reorders the filtered result rather than the indexed group. An unknown image count gives an
     * empty list; an unknown sheet type throws inside the try, which is logged and yields an empty
     * list.
     */
    private List<ASTemplateItem> filterTemplatesBySheetTypeAndCount(TemplateIndex index, String sheetSize, String sheetType, int imageCount, TemplateItemFilter filter) {
        List<ASTemplateItem> result = null;
        try {
            SparseArray<List<ASTemplateItem>> countMap = index.bySheetTypeAndCount.get(sheetType);
            result = countMap.get(imageCount);
            result = TemplateUtils.filterSupportedTemplates(result, this.productType, filter);
            sortBySpread(result);
        } catch (Throwable t) {
            ErrorLogger.logError(tag, "doFilterTemplatesBySheetTypeAndCount, size=" + sheetSize + ", sheetType=" + sheetType + ",count=" + imageCount);
        }
        return result == null ? new ArrayList<ASTemplateItem>() : result;
    }

    /**
     * Returns the input unchanged unless it equals the compared literal or splits into two equal
     * halves. An IllegalArgumentException from splitPair is not caught here and reaches the filter
     * methods' callers.
     */
    private String normalizeSheetType(String sheetType) {
        if (TextUtils.equals(sheetType, "")) {
            return "";
        }

        if (isRepeatedPair(sheetType)) {
            return "";
        }

        return sheetType;
    }

    /**
     * True only when both parts from splitPair are equal; the null branch is never reached because
     * splitPair throws instead of returning null.
     */
    private static boolean isRepeatedPair(String pair) {
        String[] parts = splitPair(pair);
        if (parts != null) {
            return parts[0].equals(parts[1]);
        }
        return false;
    }

    /**
     * Throws unless the cleaned string splits into exactly two parts.
     */
    private static String[] splitPair(String pair) {
        pair = pair.replaceAll("", "");
        String[] arr = pair.split("");
        if (arr.length != 2) {
            throw new IllegalArgumentException("The size is illegal:" + pair);
        }
        return arr;
    }

    /**
     * Sorts in place by descending spread, so an item with spread 2 comes before one with spread
     * 1; null or empty lists are left alone.
     */
    private void sortBySpread(List<ASTemplateItem> templates) {
        if (templates == null || templates.isEmpty()) {
            return;
        }

        Collections.sort(templates, new Comparator<ASTemplateItem>() {
            @Override
            public int compare(ASTemplateItem i1, ASTemplateItem i2) {
                return Integer.valueOf(i2.spread).compareTo(i1.spread);
            }
        });
    }

    /**
     * Returns null for a null item. PB_LBB and PB_LBB_N items are fetched remotely, blocking the
     * calling thread; other items have their template XML loaded and parsed, with the item's guid
     * as the model code.
     */
    public TemplateSpreadInfo createTemplateModel(ASTemplateItem item) {
        if (item == null) {
            return null;
        }

        TemplateSpreadInfo model;

        if (this.productType == ProductType.PB_LBB || this.productType == ProductType.PB_LBB_N) {
            model = fetchTemplateDetail(item);
        } else {
            StreamSource originStreamSource = ASTemplateLoader.createForLoadedItem(AppContext.getApplication(), this.productType, item).load();
            String tempXml = ResourceLoader.readText(originStreamSource);
            model = buildTemplateFromXml(item.guid, tempXml);
        }
        return model;
    }

    /**
     * Blocks on a network request for the template detail. A thrown exception is printed, and the
     * method returns null when the call failed, was unsuccessful or carried no data. Only the
     * first entry of the returned data is applied.
     */
    public TemplateSpreadInfo fetchTemplateDetail(ASTemplateItem item) {
        TemplateSpreadInfo info = null;
        GetTemplateDetail.Result result = null;
        try {
            GetTemplateDetail detail = new GetTemplateDetail(item.guid);
            result = detail.sync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null && result.isSuccessful() && result.data != null) {
            info = new TemplateSpreadInfo();
            info.applyDetail(result.data.get(0).metadataObj);
        }

        return info;
    }

    /**
     * Builds the model when subscribed and emits it once, then completes.
     */
    public Observable<TemplateSpreadInfo> observeTemplateModel(final ASTemplateItem item) {
        return Observable.create(new ObservableOnSubscribe<TemplateSpreadInfo>() {
            @Override
            public void subscribe(ObservableEmitter<TemplateSpreadInfo> emitter) throws Exception {
                TemplateSpreadInfo info = createTemplateModel(item);
                emitter.onNext(info);
                emitter.onComplete();
            }
        });
    }

    /**
     * The returned info always carries the template id as its code. If parsing fails, the
     * exception is logged and spread stays unset unless fromXml already succeeded.
     */
    private TemplateSpreadInfo buildTemplateFromXml(String tempId, String xml) {
        TemplateSpreadInfo info = new TemplateSpreadInfo();
        info.code = tempId;
        ASTemplateSpread spread = new ASTemplateSpread();
        try {
            Document tempDoc = DocumentHelper.parseText(xml);
            Element rootEl = tempDoc.getRootElement();
            Element spreadEl = rootEl.element("spread");
            spread.fromXml(spreadEl);
            info.spread = spread;

            List<AsBaseElement> elements = spread.elements();
            // Elements are ordered by position before text elements are flagged, and that order is
            // kept in the list returned by elements().
            sortElementsByPosition(elements);

            // Marks every text element as coming from the template, using a cast that relies on
            // TextElementChecker only accepting AsTextElement instances.
            for (AsBaseElement element : elements) {
                if (TextElementChecker.isTextElement(element)) {
                    ((AsTextElement) element).isTemplateText = true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return info;
    }

    /**
     * Left edge first, top edge for equal x: elements at (10, 8), (20, 0) and (10, 5) sort to (10,
     * 5), (10, 8), (20, 0).
     */
    private void sortElementsByPosition(List<AsBaseElement> elements) {
        // Orders by x, then by y
        Collections.sort(elements, new Comparator<AsBaseElement>() {
            @Override
            public int compare(AsBaseElement e1, AsBaseElement e2) {
                if (e1.x > e2.x) {
                    return 1;
                } else if (e1.x < e2.x) {
                    return -1;
                } else {
                    if (e1.y > e2.y) {
                        return 1;
                    } else if (e1.y < e2.y) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    /**
     * A parse failure is logged and leaves the document null, which buildIndexFromDocument turns
     * into an empty index.
     */
    private TemplateIndex parseIndexXml(String xml) {
        Document document = null;
        try {
            document = DocumentHelper.parseText(xml);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        return buildIndexFromDocument(document);
    }

    /**
     * Reads entries only when the root's state attribute is "success"; any other state, or a null
     * document, gives an empty index. Each entry gets a full template model built just to count
     * its text elements, so indexing costs one template load per entry.
     */
    public TemplateIndex buildIndexFromDocument(Document document) {
        TemplateIndex index = new TemplateIndex();
        if (document != null) {
            Element rootE = document.getRootElement();
            if ("success".equals(rootE.attributeValue("state"))) {
                List<Element> templateList = rootE.element("list").elements();
                for (Element templE : templateList) {
                    ASTemplateItem item = new ASTemplateItem();
                    item.fromXml(templE);
                    TemplateSpreadInfo templateSpreadInfo = createTemplateModel(item);
                    item.textElementCount = countTextElements(templateSpreadInfo.spread);
                    index.items.add(item);

                    indexBySheetType(index, item);
                    indexBySheetTypeAndCount(index, item);
                    indexByLayout(index, item);
                }
            }
        }

        return index;
    }

    /**
     * Groups items by sheet type, creating the list the first time a type appears; a null sheet
     * type is kept as its own HashMap key.
     */
    private void indexBySheetType(TemplateIndex index, ASTemplateItem item) {
        String sheetType = item.sheetType;
        List<ASTemplateItem> group = index.bySheetType.get(sheetType);
        if (group == null) {
            group = new ArrayList<>();
            index.bySheetType.put(sheetType, group);
        }

        group.add(item);
    }

    /**
     * Two levels: sheet type picks a SparseArray, and imageNum picks the list inside it, each
     * created on first use.
     */
    private void indexBySheetTypeAndCount(TemplateIndex index, ASTemplateItem item) {
        String sheetType = item.sheetType;
        int count = item.imageNum;

        SparseArray<List<ASTemplateItem>> countMap = index.bySheetTypeAndCount.get(sheetType);
        if (countMap == null) {
            countMap = new SparseArray<>();
            index.bySheetTypeAndCount.put(sheetType, countMap);
        }

        List<ASTemplateItem> group = countMap.get(count);
        if (group == null) {
            group = new ArrayList<>();
            countMap.put(count, group);
        }

        group.add(item);
    }

    /**
     * Groups items by sheet type and then by the key from TemplateUtils.buildIndexKey, so items
     * with the same sheet type and image and orientation counts share one list.
     */
    private void indexByLayout(TemplateIndex index, ASTemplateItem item) {
        String sheetType = item.sheetType;
        String indexKey = TemplateUtils.buildIndexKey(item);
        Map<String, List<ASTemplateItem>> indexMap = index.byLayout.get(sheetType);
        if (indexMap == null) {
            indexMap = new HashMap<>();
            index.byLayout.put(sheetType, indexMap);
        }

        List<ASTemplateItem> group = indexMap.get(indexKey);
        if (group == null) {
            group = new ArrayList<>();
            indexMap.put(indexKey, group);
        }

        group.add(item);
    }

    /**
     * A null spread counts as zero text elements.
     */
    private int countTextElements(ASTemplateSpread spread) {
        int count = 0;
        if (spread != null) {
            List<AsBaseElement> elements = spread.elements();
            for (AsBaseElement element : elements) {
                if (TextElementChecker.isTextElement(element)) {
                    ++count;
                }
            }
        }
        return count;
    }
}
