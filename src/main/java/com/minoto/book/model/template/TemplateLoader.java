/*
 * Finds book templates for a product spec map and turns a chosen template into project elements.
 * Each query first runs ensureCoverCache or ensureInnerCache. On subscription these fill the
 * shared static cache through TemplateListLoader under a key made of the cover or inner kind plus
 * the size, trying the raw size and then the normalized size, and the query then reads whichever
 * of those keys is present. Picking falls back from an orientation-pattern match, to text-free
 * templates with the same image count, to any template with that count, choosing at random among
 * the highest-spread candidates. loadElements loads the chosen template's body and, for cover
 * sheets of remote-spec products, refits it to the cover.
 */
package com.minoto.book.model.template;

import android.util.SparseArray;

import com.minoto.book.model.BookProjectHolder;
import com.minoto.common.ProductType;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.spec.AsBaseElement;
import com.minoto.common.spec.media.OrientationResolver;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.template.TemplateCoverTypes;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

public class TemplateLoader {
    /**
     * One cache for all callers; lists loaded once stay and are reused by later queries with the
     * same key.
     */
    private static TemplateCache cache = new TemplateCache();

    /**
     * True when byKey holds a list under the cover key joined with the given size.
     */
    private static boolean isCoverCached(Map<String, String> spec, String sizeSuffix) {
        return cache != null && cache.byKey.get(joinKey(coverKey(spec), sizeSuffix)) != null;
    }

    /**
     * Prefers the raw size key when its list is loaded and otherwise uses the normalized one. This
     * matches the order ensureCoverCache loads them, so queries read the list that was actually
     * filled.
     */
    private static String coverCacheKey(final Map<String, String> spec) {
        if (isCoverCached(spec, spec.get("size"))) {
            return joinKey(coverKey(spec), spec.get("size"));
        } else {
            return joinKey(coverKey(spec), normalizeSize(spec.get("size")));
        }
    }

    private static Observable<TemplateCache> ensureCoverCache(final Map<String, String> spec) {
        // defer delays the cache check and the blocking loads until subscription, and repeats them
        // on each subscription.
        return Observable.defer(new Callable<ObservableSource<? extends TemplateCache>>() {
            @Override
            public ObservableSource<? extends TemplateCache> call() throws Exception {
                if (isCoverCached(spec, spec.get("size"))) {
                    return Observable.just(cache);
                }
                // A cached list under either the raw or the normalized size is enough to skip
                // loading.
                if (isCoverCached(spec, normalizeSize(spec.get("size")))) {
                    return Observable.just(cache);
                }
                // Loads the raw size key first. The normalized key is loaded only when that leaves
                // nothing under the raw key.
                new TemplateListLoader(joinKey(coverKey(spec), spec.get("size")), cache, spec).load();
                if (!isCoverCached(spec, spec.get("size"))) {
                    new TemplateListLoader(joinKey(coverKey(spec), normalizeSize(spec.get("size"))), cache, spec).load();
                }
                // Emits the cache even if both loads added nothing, so the lookups that follow can
                // meet missing keys.
                return Observable.just(cache);
            }
        });
    }

    public static Observable<List<TemplateItem>> loadCoverTemplates(final Map<String, String> spec) {
        return ensureCoverCache(spec).flatMap(new Function<TemplateCache, ObservableSource<List<TemplateItem>>>() {
            @Override
            public ObservableSource<List<TemplateItem>> apply(TemplateCache templateCache) throws Exception {
                // If no list was loaded under the key, byKey yields null, and RxJava 2's just
                // rejects null, so the stream ends in an error.
                return Observable.just(cache.byKey.get(coverCacheKey(spec)));
            }
        });
    }

    public static Observable<List<TemplateItem>> loadTemplatesByCount(final Map<String, String> spec, final int spCount) {
        return ensureCoverCache(spec).flatMap(new Function<TemplateCache, ObservableSource<List<TemplateItem>>>() {
            @Override
            public ObservableSource<List<TemplateItem>> apply(TemplateCache templateCache) throws Exception {
                SparseArray<List<TemplateItem>> byCount = cache.byImageCount.get(coverCacheKey(spec));
                // A missing key and a count with no templates both give a fresh empty list,
                // through the null check and SparseArray.get's default.
                return Observable.just(byCount == null ? new ArrayList<TemplateItem>() : byCount.get(spCount, new ArrayList<TemplateItem>()));
            }
        });
    }

    public static Observable<TemplateItem> loadTemplatesForImages(final Map<String, String> spec, final List<Image> images) {
        return ensureCoverCache(spec).flatMap(new Function<TemplateCache, ObservableSource<List<TemplateItem>>>() {
            @Override
            public ObservableSource<List<TemplateItem>> apply(TemplateCache templateCache) throws Exception {
                // Looks up the list stored under these images' orientation key. For example, three
                // images of which two are landscape or square and one is portrait give "321".
                List<TemplateItem> list = cache.byPattern.get(coverCacheKey(spec)).get(imageOrientationKey(images));
                return Observable.just(list == null ? new ArrayList<TemplateItem>() : list);
            }
        }).flatMap(new Function<List<TemplateItem>, ObservableSource<List<TemplateItem>>>() {
            @Override
            public ObservableSource<List<TemplateItem>> apply(List<TemplateItem> templateItems) throws Exception {
                return filterNonTextItems(templateItems);
            }
        }).flatMap(new Function<List<TemplateItem>, ObservableSource<TemplateItem>>() {
            @Override
            public ObservableSource<TemplateItem> apply(List<TemplateItem> templateItems) throws Exception {
                // With no text-free pattern match, fall back to templates with the same image
                // count.
                if (templateItems.isEmpty()) {
                    return pickTemplateForCount(spec, images.size());
                } else {
                    return pickRandomItem(templateItems);
                }
            }
        });
    }

    /**
     * Tries text-free templates with spCount images first and, if there are none, any template
     * with spCount images.
     */
    public static Observable<TemplateItem> pickTemplateForCount(final Map<String, String> spec, final int spCount) {
        return loadTemplatesByCount(spec, spCount).flatMap(new Function<List<TemplateItem>, ObservableSource<List<TemplateItem>>>() {
            @Override
            public ObservableSource<List<TemplateItem>> apply(List<TemplateItem> templateItems) throws Exception {
                return filterNonTextItems(templateItems);
            }
        }).flatMap(new Function<List<TemplateItem>, ObservableSource<TemplateItem>>() {
            @Override
            public ObservableSource<TemplateItem> apply(List<TemplateItem> templateItems) throws Exception {
                if (templateItems.isEmpty()) {
                    // This second fetch returns the unfiltered count list, so templates with text
                    // can be picked here.
                    return pickRandomTemplate(spec, spCount);
                } else {
                    return pickRandomItem(templateItems);
                }
            }
        });
    }

    /**
     * Emits nothing when no template has spCount images, because pickRandomItem then returns an
     * empty Observable.
     */
    private static Observable<TemplateItem> pickRandomTemplate(final Map<String, String> spec, final int spCount) {
        return loadTemplatesByCount(spec, spCount).flatMap(new Function<List<TemplateItem>, ObservableSource<TemplateItem>>() {
            @Override
            public ObservableSource<TemplateItem> apply(List<TemplateItem> templateItems) throws Exception {
                return pickRandomItem(templateItems);
            }
        });
    }

    /**
     * Same lazy loading as ensureCoverCache, under the inner key. For products with remote specs,
     * a non-empty size is normalized before the first cache check; other products keep the raw
     * size for that check.
     */
    private static Observable<TemplateCache> ensureInnerCache(final Map<String, String> spec) {
        return Observable.defer(new Callable<ObservableSource<? extends TemplateCache>>() {
            @Override
            public ObservableSource<? extends TemplateCache> call() throws Exception {
                String sizeSuffix = spec.get("size");
                boolean supportsSize = ProductType.isSupportRemoteSpec(spec.get("product"));
                if (supportsSize) {
                    if (!"".equals(sizeSuffix)) {
                        sizeSuffix = normalizeSize(sizeSuffix);
                    }
                }
                if (isInnerCached(spec, sizeSuffix)) {
                    return Observable.just(cache);
                }
                // This holds only for a remote-spec product whose size is empty at this point. In
                // that case the normalized check is skipped and loading proceeds.
                if (supportsSize && (!supportsSize || "".equals(sizeSuffix))) {
                    // continue and fetch default (empty) size
                } else if (isInnerCached(spec, normalizeSize(sizeSuffix))) {
                    return Observable.just(cache);
                }
                // Loads under sizeSuffix, then under its normalized form only if the first load
                // left that key empty.
                new TemplateListLoader(joinKey(innerKey(spec), sizeSuffix), cache, spec).load();
                if (!isInnerCached(spec, sizeSuffix)) {
                    new TemplateListLoader(joinKey(innerKey(spec), normalizeSize(sizeSuffix)), cache, spec).load();
                }
                return Observable.just(cache);
            }
        });
    }

    public static Observable<List<TemplateItem>> loadInnerTemplates(final Map<String, String> spec) {
        return ensureInnerCache(spec).flatMap(new Function<TemplateCache, ObservableSource<List<TemplateItem>>>() {
            @Override
            public ObservableSource<List<TemplateItem>> apply(TemplateCache cache) throws Exception {
                // innerCacheKey recomputes the key from the raw spec size, preferring it when
                // cached and otherwise using the normalized size.
                return Observable.just(cache.byKey.get(innerCacheKey(spec)));
            }
        });
    }

    /**
     * Counterpart of isCoverCached for the inner key.
     */
    private static boolean isInnerCached(Map<String, String> spec, String sizeSuffix) {
        return cache != null && cache.byKey.get(joinKey(innerKey(spec), sizeSuffix)) != null;
    }

    private static String innerCacheKey(final Map<String, String> spec) {
        if (isInnerCached(spec, spec.get("size"))) {
            return joinKey(innerKey(spec), spec.get("size"));
        } else {
            return joinKey(innerKey(spec), normalizeSize(spec.get("size")));
        }
    }
    /**
     * Builds a new list of items whose textElementCount is zero or less, keeping input order and
     * leaving the input untouched.
     */
    private static Observable<List<TemplateItem>> filterNonTextItems(final List<TemplateItem> items) {
        return Observable.defer(new Callable<ObservableSource<? extends List<TemplateItem>>>() {
            @Override
            public ObservableSource<? extends List<TemplateItem>> call() throws Exception {

                List<TemplateItem> list = new LinkedList<>();
                for (TemplateItem item : items) {
                    if (item.textElementCount <= 0) {
                        list.add(item);
                    }
                }
                return Observable.just(list);
            }
        });
    }

    private static Observable<TemplateItem> pickRandomItem(final List<TemplateItem> items) {
        return Observable.defer(new Callable<ObservableSource<? extends TemplateItem>>() {
            @Override
            public ObservableSource<? extends TemplateItem> call() throws Exception {
                // Sorts the passed list in place by spread, highest first. When the list comes
                // straight from the cache, as in pickRandomTemplate, the cached order changes too.
                Collections.sort(items, new Comparator<TemplateItem>() {
                    @Override
                    public int compare(TemplateItem o1, TemplateItem o2) {
                        return Integer.valueOf(o2.spread).compareTo(o1.spread);
                    }
                });
                TemplateItem chosen = null;
                if (items.size() > 0) {
                    // With five or more candidates, only the first five by spread are eligible.
                    // For example, spreads 9, 7, 7, 5, 3, 2 give a uniform choice among the first
                    // five; shorter lists use every item.
                    if (items.size() >= 5) {
                        List<TemplateItem> topItems = items.subList(0, 5);
                        chosen = topItems.get(new Random().nextInt(topItems.size()));
                    } else {
                        chosen = items.get(new Random().nextInt(items.size()));
                    }
                }
                if (chosen == null) {
                    // An empty list gives an Observable that completes without emitting.
                    return Observable.empty();
                } else {
                    return Observable.just(chosen);
                }
            }
        });
    }

    /**
     * templateDirectoryPath splits these keys on the same colon, so a colon inside either part
     * would shift the path segments.
     */
    private static String joinKey(String left, String right) {
        return left + ":" + right;
    }

    // Rescales element fractions from the cover face width to the full cover width, shifting right-half elements past the spine.
    private static SpreadTemplate fitCoverElements(Cover cover, SpreadTemplate spreadTemplate) {
        Container spineContainer = cover.spineContainer();
        Bleed bleedSize = spineContainer.bleed;
        // The spine's usable width excludes its left and right bleed. For example, a 120-wide
        // spine with 10 bleed on each side gives 100.
        double spineWidth = spineContainer.width - bleedSize.left - bleedSize.right;
        // With a 1000-wide cover and a 100-wide spine this leaves 900, and the incoming fractions
        // are read against it.
        double frontWidth = cover.width - spineWidth;
        for (AsBaseElement element : spreadTemplate.spread.elements()) {
            double width = element.pw * frontWidth;
            double height = element.ph * cover.height;
            double y = element.py * cover.height;
            double x = element.px * frontWidth;
            // Elements starting in the right half move past the spine: px 0.6 gives x = 540 + 100
            // = 640, so px becomes 0.64.
            if (element.px >= 0.5) {
                x = spineWidth + x;
            }
            // Elements wider than half take their fraction of the full cover width instead, so pw
            // 0.8 stays 0.8, while pw 0.3 gives 270 and becomes 0.27.
            if (element.pw > 0.5) {
                width = cover.width * element.pw;
            }
            // Absolute values and fractions are both rewritten against the full cover. y and
            // height keep their proportions because cover.height is used both ways. The elements
            // are changed in place and the same template is returned.
            element.width = width;
            element.pw = width / cover.width;
            element.height = height;
            element.ph = height / cover.height;
            element.x = x;
            element.px = x / cover.width;
            element.y = y;
            element.py = y / cover.height;
        }
        return spreadTemplate;
    }

    /**
     * Runs on subscription. Remote-spec products fetch the template body over the network and
     * refit it when the sheet is not COVER_INNER; other products read the asset and use it as
     * stored.
     */
    public static Observable<List<BaseElement>> loadElements(final BookProjectHolder holder, final TemplateItem item) {
        return Observable.defer(new Callable<ObservableSource<? extends List<AsBaseElement>>>() {
            @Override
            public ObservableSource<? extends List<AsBaseElement>> call() throws Exception {
                String sheetType = item.sheetType;
                boolean fitNeeded = !TemplateCoverTypes.COVER_INNER.equals(sheetType);
                SpreadTemplate spreadTemplate;
                if (ProductType.isSupportRemoteSpec(holder.productType)) {
                    spreadTemplate = SpreadTemplate.loadFromNetwork(item);
                    if (fitNeeded && spreadTemplate != null) {
                        // Needs the holder's project cover and its spine container.
                        spreadTemplate = fitCoverElements(holder.project().cover, spreadTemplate);
                    }
                } else {
                    spreadTemplate = SpreadTemplate.loadFromAsset(item);
                }
                if (spreadTemplate == null) {
                    // A null template from either loader ends the stream with this error.
                    return Observable.error(new Throwable("Get elements error"));
                }
                return Observable.just(spreadTemplate.spread.elements());
            }
        }).map(new Function<List<AsBaseElement>, List<BaseElement>>() {
            @Override
            public List<BaseElement> apply(List<AsBaseElement> asBaseElementBaseElementMap) throws Exception {
                List<BaseElement> list = new ArrayList<BaseElement>();
                for (AsBaseElement ele : asBaseElementBaseElementMap) {
                    // Each spec element becomes a project element of the kind chosen by its type
                    // string, then copies its values from the spec element.
                    BaseElement de = ElementFactory.createElement(ele.type);
                    de.fromXmlElement(ele);
                    list.add(de);
                }
                return list;
            }
        });
    }

    /**
     * Finds only items already loaded into the cache; an unknown code returns null.
     */
    public static TemplateItem getTemplateByCode(String code) {
        return cache.byCode.get(code);
    }

    private static String coverKey(Map<String, String> spec) {
        // Spine cover types use the HALF cover key; all others use FULL.
        if (BookLayoutCalculator.isSpineCoverType(spec)) {
            return "FMA_COVER_HALF";
        }
        return "FMA_COVER_FULL";
    }

    static String templateDirectoryPath(String cacheKeyValue) {
        // Turns a key such as FMA_INNER:X into products/book/templates/FMA_INNER/X/ with the
        // platform separator.
        return "products" + File.separator + "book" + File.separator + "templates" + File.separator + cacheKeyValue.split(":")[0] + File.separator + cacheKeyValue.split(":")[1] + File.separator;
    }

    static String templateFolderName(TemplateItem item) {
        // Joins the first letter of sheetType, an underscore and the three counts, lower-cased.
        // For example, sheetType ABC with counts 3, 2 and 1 gives a_321.
        return (item.sheetType.substring(0, 1) + "_" + formatCountKey(item.imageNum, item.horizontalNum, item.verticalNum)).toLowerCase();
    }

    static String formatCountKey(int totalCount, int horizontalCount, int verticalCount) {
        // Plain concatenation without separators, in total, horizontal, vertical order. For
        // example, 3, 2 and 1 give 321.
        return (totalCount + "" + horizontalCount + "" + verticalCount + "").toLowerCase();
    }

    private static String normalizeSize(String rawSize) {
        // Splits the lowercased size on the empty pattern and compares its first two pieces. If
        // they match, the size collapses to the empty string; otherwise it is returned unchanged.
        String[] parts = rawSize.toLowerCase().split("");
        return parts[0].equals(parts[1]) ? "" : rawSize;
    }

    private static String imageOrientationKey(List<Image> imgs) {
        int landscapeCount = 0;
        int portraitCount = 0;
        for (Image img : imgs) {
            // Landscape and square images both count as horizontal and portrait counts as
            // vertical; any other result adds only to the total.
            switch (OrientationResolver.resolveOrientation(img.imageUrl)) {
                case Landscape:
                case Square:
                    landscapeCount++;
                    break;
                case Portrait:
                    portraitCount++;
                    break;
            }
        }
        return formatCountKey(imgs.size(), landscapeCount, portraitCount);
    }

    private static String innerKey(Map<String, String> spec) {
        // The spec is not consulted, so every inner lookup shares this key.
        return "FMA_INNER";
    }
}
