/*
 * Serves timeline page templates from one static TemplateCache shared by all callers, loading the
 * list for a product and size through TemplateListParser the first time its key is missing.
 * Callers look templates up by image count, or by image count plus landscape and portrait split.
 * pickTemplate returns the template with the requested guid, or else a random one among the five
 * highest spreads. Lookups are deferred Observables, so cache checks and loads happen at
 * subscription, and toBaseElements turns a template's spread into project elements.
 */
package com.minoto.timeline.model.template;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.model.AsOrientation;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsBaseElement;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

public class TemplateLoader {
    /**
     * Assigned only here, so every lookup and every TemplateListParser load works on this one
     * instance.
     */
    private static TemplateCache cache = new TemplateCache();

    private static Observable<TemplateCache> ensureCache(final Map<String, String> params) {
        return Observable.defer(new Callable<ObservableSource<? extends TemplateCache>>() {
            @Override
            public ObservableSource<? extends TemplateCache> call() throws Exception {
                // A key counts as cached once templatesByKey holds any list for it, even an empty
                // one.
                if (isCached(params)) {
                    return Observable.just(cache);
                }
                // The parser gets the key from buildCacheKey and the shared cache; the same cache
                // object is emitted whether or not the load added anything.
                TemplateListParser listController = new TemplateListParser(buildCacheKey(params), cache);
                listController.load();

                return Observable.just(cache);
            }
        });
    }

    private static boolean isCached(final Map<String, String> params) {
        if (cache != null && cache.templatesByKey.get(buildCacheKey(params)) != null) {
            return true;
        }
        return false;
    }

    /**
     * get the templates with the given size from cache
     */
    public static Observable<List<TemplateItem>> getTemplates(final Map<String, String> params, final int size) {
        return ensureCache(params)
                .flatMap(new Function<TemplateCache, ObservableSource<List<TemplateItem>>>() {
                    @Override
                    public ObservableSource<List<TemplateItem>> apply(TemplateCache cache) throws Exception {
                        // The lookup has two levels: the cache key picks the product's
                        // SparseArray, then the image count picks the list.
                        return Observable.just(cache.sparseTemplatesByProduct.get(buildCacheKey(params)).get(size));
                    }
                });
    }

    /**
     * get the template by guid
     */
    public static Observable<TemplateItem> getTemplateByGuid(final Map<String, String> params, final int size, final String guid) {
        return getTemplates(params, size)
                .flatMap(new Function<List<TemplateItem>, ObservableSource<TemplateItem>>() {
                    @Override
                    public ObservableSource<TemplateItem> apply(List<TemplateItem> templates) throws Exception {
                        // An empty list goes to getTemplateFromCache, which repeats getTemplates
                        // with the same params and size and picks from that result.
                        if (templates.isEmpty()) {
                            return getTemplateFromCache(params, size, guid);
                        }
                        return pickTemplate(templates, guid);
                    }
                });
    }

    private static Observable<TemplateItem> getTemplateFromCache(final Map<String, String> params, final int size, final String guid) {
        return getTemplates(params, size)
                .flatMap(new Function<List<TemplateItem>, ObservableSource<TemplateItem>>() {
                    @Override
                    public ObservableSource<TemplateItem> apply(List<TemplateItem> templates) {
                        return pickTemplate(templates, guid);
                    }
                });
    }

    /**
     * get the template matching the images' count and orientations in cache
     */
    public static Observable<TemplateItem> getTemplateForImages(final Map<String, String> params, final List<Image> images, final String guid) {
        return ensureCache(params)
                .flatMap(new Function<TemplateCache, ObservableSource<List<TemplateItem>>>() {
                    @Override
                    public ObservableSource<List<TemplateItem>> apply(TemplateCache cache) throws Exception {
                        // Matches on the orientation key; for example, two landscape images and
                        // one portrait image give 3f_2h1v.
                        return getCachedTemplates(params, images);
                    }
                })
                .flatMap(new Function<List<TemplateItem>, ObservableSource<TemplateItem>>() {
                    @Override
                    public ObservableSource<TemplateItem> apply(List<TemplateItem> templates) throws Exception {
                        // When no template fits that orientation mix, the lookup falls back to all
                        // templates with the same image count, still honouring guid.
                        if (templates.isEmpty()) {
                            return getTemplateByGuid(params, images.size(), guid);
                        }
                        return pickTemplate(templates, guid);
                    }
                });
    }

    private static Observable<List<TemplateItem>> getCachedTemplates(final Map<String, String> params, final List<Image> images) {
        return Observable.defer(new Callable<ObservableSource<? extends List<TemplateItem>>>() {
            @Override
            public ObservableSource<? extends List<TemplateItem>> call() throws Exception {
                // A missing orientation entry becomes an empty list so that the caller's fallback
                // runs.
                List<TemplateItem> templates = cache.templatesByProductAndSize.get(buildCacheKey(params)).get(computeOrientationKey(images));

                if (templates == null) {
                    templates = new ArrayList<>();
                }

                return Observable.just(templates);
            }
        });
    }

    private static Observable<TemplateItem> pickTemplate(final List<TemplateItem> templates, final String guid) {
        return Observable.defer(new Callable<ObservableSource<? extends TemplateItem>>() {
            @Override
            public ObservableSource<? extends TemplateItem> call() throws Exception {
                // A non-empty guid that matches wins outright; a guid with no match falls through
                // to the random pick.
                if (!TextUtils.isEmpty(guid)) {
                    for (TemplateItem template : templates) {
                        if (TextUtils.equals(template.guid, guid)) {
                            return Observable.just(template);
                        }
                    }
                }

                // The sort below works in place on the passed list, which for these lookups is a
                // list held in the shared cache.
                TemplateItem t = null;
                // highest spread first; pick randomly among the top five
                Collections.sort(templates, new Comparator<TemplateItem>() {
                    @Override
                    public int compare(TemplateItem lhs, TemplateItem rhs) {
                        return Integer.valueOf(rhs.spread).compareTo(Integer.valueOf(lhs.spread));
                    }
                });

                // With 8 templates, the pick is one of indices 0 to 4; with 3 templates, it is any
                // of the three; an empty list emits nothing.
                if (templates.size() > 0) {
                    if (templates.size() >= 5) {
                        List<TemplateItem> templateItems = templates.subList(0, 5);
                        t = templateItems.get(new Random().nextInt(templateItems.size()));
                    } else {
                        t = templates.get(new Random().nextInt(templates.size()));
                    }
                }
                if (t == null) {
                    return Observable.empty();
                }
                return Observable.just(t);
            }
        });
    }

    private static String buildCacheKey(Map<String, String> params) {
        // FB_BOOK and INS_BOOK map to the literal prefixes facebook and ins; any other product
        // uses its raw param, so product P with size S gives P:S.
        ProductType productType = ProductType.transformType(params.get("product"));
        if (productType == ProductType.FB_BOOK) {
            return "facebook" + ":" + params.get("size");
        } else if (productType == ProductType.INS_BOOK) {
            return "ins" + ":" + params.get("size");
        }

        return params.get("product") + ":" + params.get("size");
    }

    public static Observable<List<BaseElement>> toBaseElements(final TemplateItem item) {
        return Observable.defer(new Callable<ObservableSource<? extends List<AsBaseElement>>>() {
            @Override
            public ObservableSource<? extends List<AsBaseElement>> call() throws Exception {
                TemplateSpreadLoader spreadLoader = TemplateSpreadLoader.load(item);
                // A null loader becomes an error rather than an empty list.
                if (spreadLoader == null) {
                    return Observable.error(new Throwable("Get elements error"));
                }
                return Observable.just(spreadLoader.spread.elements());
            }
        }).map(new Function<List<AsBaseElement>, List<BaseElement>>() {
            @Override
            public List<BaseElement> apply(List<AsBaseElement> asBaseElements) throws Exception {
                List<com.minoto.common.project.BaseElement> elements = new ArrayList<>();

                for (AsBaseElement ae : asBaseElements) {
                    // Each spec element becomes a project element of the same type, which then
                    // reads its values from the spec element.
                    BaseElement e = ElementFactory.createElement(ae.type);
                    e.fromXmlElement(ae);

                    if (e.isTextElement()) {
                        ((TextElement) e).setText("");
                    }

                    elements.add(e);
                }
                return elements;
            }
        });
    }

    static String getTemplateDir(String productType) {
        // Expects a key of the form product:size, as buildCacheKey makes; the key facebook:S gives
        // products/timeline/facebook/templates/S/ using the platform separator.
        return "products" +
                File.separator + "timeline" +
                File.separator + productType.split(":")[0] +
                File.separator + "templates" +
                File.separator + productType.split(":")[1] +
                File.separator;
    }

    static String getTemplateFolderName(TemplateItem info) {
        String ret = "";

        // A sheetType starting with S, with 3 images, 2 horizontal and 1 vertical, gives
        // s_3f_2h1v; sheetType must be non-empty here.
        ret += info.sheetType.substring(0, 1);
        ret += "_";
        ret += formatTemplateKey(info.imageNum, info.horizontalNum,
                info.verticalNum);

        return ret.toLowerCase();
    }

    static String formatTemplateKey(int imageNum, int hoirzontalNum,
                                    int verticalNum) {
        return (imageNum + "f_" + hoirzontalNum + "h" + verticalNum + "v")
                .toLowerCase();
    }

    private static String computeOrientationKey(List<Image> images) {
        int horizontal = 0;
        int vertical = 0;

        for (Image image : images) {
            // Orientations other than Landscape and Portrait count toward the image total only.
            switch (AsOrientation.orientation(image.width, image.height)) {
                case Landscape: ++horizontal; break;
                case Portrait: ++vertical; break;
                default: break;
            }
        }

        return formatTemplateKey(images.size(), horizontal, vertical);
    }
}
