/*
 * Chooses page templates for one product type and turns the chosen item into a TemplateSpreadInfo
 * model. Callers ask by sheet size and sheet type, or by the photos to be placed, and each query
 * has a blocking form and an RxJava Observable form. Candidates come from a TemplateRepository
 * built from the product type, which keeps parsed indexes in TemplateCache. When one template must
 * be picked, pickDefaultTemplate sorts the candidates by descending ordering. It then lets the
 * optional chooser pick among those flagged default, and otherwise takes the first candidate.
 */
package com.minoto.productbase.template;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.model.AsOrientation;
import com.minoto.common.project.Image;
import com.minoto.common.spec.AsBaseElement;
import com.minoto.productbase.model.template.ASTemplateSpread;
import com.minoto.productbase.model.template.TemplateSpreadInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DefaultTemplateProvider {

    /**
     * Caller-supplied strategy that receives only the items whose isDefault flag is set, in
     * descending ordering; the list may be empty, and returning null makes pickDefaultTemplate
     * fall back to the highest-ordered candidate.
     */
    public interface TemplateChooser {
        ASTemplateItem choose(List<ASTemplateItem> templates);
    }

    /**
     * Created per provider from the product type; all lookups and model building go through it.
     */
    private TemplateRepository repository;
    /**
     * May be null, in which case default selection always takes the first sorted candidate.
     */
    private TemplateChooser chooser;

    public DefaultTemplateProvider(ProductType productType, TemplateChooser chooser) {
        this.repository = new TemplateRepository(productType);
        this.chooser = chooser;
    }

    /**
     * Returns null for a null item without touching the repository; otherwise builds the model
     * synchronously, which for PB_LBB and PB_LBB_N products is a blocking network request inside
     * the repository.
     */
    public TemplateSpreadInfo getTemplateModel(ASTemplateItem item) {
        if (item == null) {
            return null;
        }

        return repository.createTemplateModel(item);
    }

    /**
     * Defers the same model building as getTemplateModel until subscription, so the work runs on
     * whatever scheduler the subscriber supplies.
     */
    public Observable<TemplateSpreadInfo> observeTemplateModel(final ASTemplateItem item) {
        return repository.observeTemplateModel(item);
    }

    /**
     * Builds a fixed two-photo spread in code rather than from the repository: two PhotoElements
     * side by side, each with proportional width pw 0.5 and full height ph 1.
     */
    public TemplateSpreadInfo createPlaceholderTemplate() {
        TemplateSpreadInfo placeholderInfo = new TemplateSpreadInfo();
        placeholderInfo.code = "";
        ASTemplateSpread spread = new ASTemplateSpread();
        placeholderInfo.spread = spread;
        AsBaseElement element1 = new AsBaseElement();
        element1.type = "PhotoElement";
        element1.x = 0;
        element1.y = 0;
        element1.width = 100;
        element1.height = 100;
        element1.px = 0;
        element1.py = 0;
        element1.pw = 0.5;
        element1.ph = 1;
        element1.rot = 0;
        element1.dep = 0;
        spread.xmlElements.add(element1);

        // Starts at px 0.5 and x 50 so it fills the right half next to element1; dep 1 places it
        // above the first element.
        AsBaseElement element2 = new AsBaseElement();
        element2.type = "PhotoElement";
        element2.x = 50;
        element2.y = 0;
        element2.width = 100;
        element2.height = 100;
        element2.px = 0.50;
        element2.py = 0;
        element2.pw = 0.5;
        element2.ph = 1;
        element2.rot = 0;
        element2.dep = 1;
        spread.xmlElements.add(element2);

        return placeholderInfo;
    }

    /**
     * Returns null when no template passes the sheet type lookup, the support check and the given
     * filter.
     */
    public TemplateSpreadInfo getFilteredTemplate(String sheetSize, String sheetType, TemplateItemFilter filter) {
        List<ASTemplateItem> templates = repository.filterTemplates(sheetSize, sheetType, filter);
        return pickDefaultTemplate(templates);
    }

    /**
     * Unlike getFilteredTemplate, an empty result ends the stream with an error instead of
     * yielding null, because an RxJava map function cannot return null.
     */
    public Observable<TemplateSpreadInfo> observeFilteredTemplate(String sheetSize, String sheetType, final TemplateItemFilter filter) {
        return repository.observeFilteredTemplates(sheetSize, sheetType, filter).map(new Function<List<ASTemplateItem>, TemplateSpreadInfo>() {
            @Override
            public TemplateSpreadInfo apply(List<ASTemplateItem> templates) throws Exception {
                TemplateSpreadInfo defaultTemplate = pickDefaultTemplate(templates);
                if (defaultTemplate == null) {
                    throw new Exception("defaultTemplate can not null!");
                } else {
                    return defaultTemplate;
                }
            }
        });
    }

    /**
     * Sorts ascending by ordering, the reverse of pickDefaultTemplate's sort; for example
     * orderings 3, 1, 2 come back as 1, 2, 3. The list from filterTemplates is sorted in place.
     */
    public List<ASTemplateItem> getSortedTemplates(String sheetSize, String sheetType) {
        List<ASTemplateItem> templates = repository.filterTemplates(sheetSize, sheetType, null);
        Collections.sort(templates, new Comparator<ASTemplateItem>() {
            @Override
            public int compare(ASTemplateItem item1, ASTemplateItem item2) {
                return item1.ordering - item2.ordering;
            }
        });
        return templates;
    }

    /**
     * Applies the same ascending ordering sort as getSortedTemplates to each list the repository
     * emits, sorting that list in place.
     */
    public Observable<List<ASTemplateItem>> observeSortedTemplates(final String sheetSize, final String sheetType) {
        return repository.observeFilteredTemplates(sheetSize, sheetType, null).map(new Function<List<ASTemplateItem>, List<ASTemplateItem>>() {
            @Override
            public List<ASTemplateItem> apply(List<ASTemplateItem> items) throws Exception {
                Collections.sort(items, new Comparator<ASTemplateItem>() {
                    @Override
                    public int compare(ASTemplateItem item1, ASTemplateItem item2) {
                        return item1.ordering - item2.ordering;
                    }
                });
                return items;
            }
        });
    }

    /**
     * Returns null when none of the three filters in findTemplatesForImages finds a template.
     */
    public TemplateSpreadInfo getTemplateForImages(String sheetSize, List<Image> images) {
        List<ASTemplateItem> templates = getTemplatesForImages(sheetSize, images);
        return pickDefaultTemplate(templates);
    }

    /**
     * loadTemplates returns null when no index source exists for the size; that null index is
     * passed on to findTemplatesForImages as is.
     */
    public List<ASTemplateItem> getTemplatesForImages(String sheetSize, List<Image> images) {
        TemplateIndex index = repository.loadTemplates(sheetSize);
        return findTemplatesForImages(index, sheetSize, images);
    }

    /**
     * Tries up to three filters on inner-page templates, stopping at the first non-empty result.
     * Exactly two images try a layout-key match first, then all counts try an exact
     * per-orientation match, then a plain image count match. Each step goes through
     * filterTemplatesByCount, which may retry with a normalized sheet size.
     */
    public List<ASTemplateItem> findTemplatesForImages(TemplateIndex index, String sheetSize, List<Image> images) {
        if (images.size() == 2) {
            String layout = buildLayoutKey(sheetSize, images);
            List<ASTemplateItem> templates = repository.filterTemplatesByCount(index, sheetSize, TemplateCoverTypes.COVER_INNER, images.size(), new LayoutFilter(layout));
            if (templates != null && !templates.isEmpty()) {
                return templates;
            }
        }

        // Example: three images, two landscape and one portrait, look for templates with imageNum
        // 3, horizontalNum 2, verticalNum 1 and squareNum 0. An image with any other orientation
        // is not counted, so the sum falls short of imageNum and only the image count fallback can
        // match.
        int horizontalCount = countOrientation(images, AsOrientation.Landscape);
        int verticalCount = countOrientation(images, AsOrientation.Portrait);
        int squareCount = countOrientation(images, AsOrientation.Square);

        List<ASTemplateItem> templates = repository.filterTemplatesByCount(index, sheetSize, TemplateCoverTypes.COVER_INNER, images.size(), new OrientationCountFilter(horizontalCount, verticalCount, squareCount));
        // Falls back to any inner-page template with the same number of images, ignoring
        // orientation.
        if (templates == null || templates.isEmpty()) {
            templates = repository.filterTemplatesByCount(index, sheetSize, TemplateCoverTypes.COVER_INNER, images.size(), new ImageCountFilter(images.size()));
        }

        return templates;
    }

    /**
     * Picks the first filter before subscribing and falls back to image count when that emission
     * is empty. Unlike findTemplatesForImages, the two-image case goes straight from the layout
     * filter to the image count filter, without the orientation count step.
     */
    public Observable<List<ASTemplateItem>> observeTemplatesForImages(final String sheetSize, final List<Image> images) {
        Observable<List<ASTemplateItem>> resultObservable;
        if (images.size() == 2) {
            String layout = buildLayoutKey(sheetSize, images);
            resultObservable = repository.observeTemplatesByCount(sheetSize, TemplateCoverTypes.COVER_INNER, images.size(), new LayoutFilter(layout));
        } else {
            int horizontalCount = countOrientation(images, AsOrientation.Landscape);
            int verticalCount = countOrientation(images, AsOrientation.Portrait);
            int squareCount = countOrientation(images, AsOrientation.Square);

            resultObservable = repository.observeTemplatesByCount(sheetSize, TemplateCoverTypes.COVER_INNER, images.size(), new OrientationCountFilter(horizontalCount, verticalCount, squareCount));
        }

        // Switches to a second repository query only when the first emission is empty; a non-empty
        // list is passed through unchanged.
        return resultObservable.flatMap(new Function<List<ASTemplateItem>, ObservableSource<List<ASTemplateItem>>>() {
            @Override
            public ObservableSource<List<ASTemplateItem>> apply(List<ASTemplateItem> templates) throws Exception {
                if (templates == null || templates.isEmpty()) {
                    return repository.observeTemplatesByCount(sheetSize, TemplateCoverTypes.COVER_INNER, images.size(), new ImageCountFilter(images.size()));
                } else {
                    return Observable.just(templates);
                }
            }
        }).map(new Function<List<ASTemplateItem>, List<ASTemplateItem>>() {
            @Override
            public List<ASTemplateItem> apply(List<ASTemplateItem> items) throws Exception {
                return items;
            }
        });
    }

    /**
     * Matches on imageNum alone, the loosest of the three image filters.
     */
    private class ImageCountFilter implements TemplateItemFilter {
        private int imageCount;

        private ImageCountFilter(int imageCount) {
            this.imageCount = imageCount;
        }

        @Override
        public boolean matches(ASTemplateItem item) {
            return this.imageCount == item.imageNum;
        }
    }

    /**
     * Requires all three orientation counts to equal the item's, and their sum to equal imageNum,
     * so templates with extra unlabelled slots never match.
     */
    private class OrientationCountFilter implements TemplateItemFilter {
        private int horizontalCount;
        private int verticalCount;
        private int squareCount;

        private OrientationCountFilter(int horizontalCount, int verticalCount, int squareCount) {
            this.horizontalCount = horizontalCount;
            this.verticalCount = verticalCount;
            this.squareCount = squareCount;
        }

        @Override
        public boolean matches(ASTemplateItem item) {
            return (horizontalCount + verticalCount + squareCount == item.imageNum) && (horizontalCount == item.horizontalNum) && (verticalCount == item.verticalNum) && (squareCount == item.squareNum);
        }
    }

    /**
     * Compares the built key with the item's layout string; TextUtils.equals also treats two nulls
     * as equal.
     */
    private class LayoutFilter implements TemplateItemFilter {
        private String layout;

        LayoutFilter(String layout) {
            this.layout = layout;
        }

        @Override
        public boolean matches(ASTemplateItem item) {
            return TextUtils.equals(item.layout, layout);
        }
    }

    /**
     * Appends one orientationCode per image in list order; when sheetSize equals the literal it is
     * compared with, no codes are added and the initial value is returned.
     */
    private String buildLayoutKey(String sheetSize, List<Image> images) {
        String key = "";
        if (!TextUtils.equals(sheetSize, "")) {
            for (Image image : images) {
                key += orientationCode(image);
            }
        }
        return key;
    }

    /**
     * A null image or one with an empty imageUrl keeps the initial value without calling
     * orientation(); otherwise the value is chosen by the image's orientation.
     */
    private String orientationCode(Image image) {
        String key = "";
        if (image != null && !TextUtils.isEmpty(image.imageUrl)) {
            AsOrientation orientation = image.orientation();
            switch (orientation) {
                case Landscape:
                    key = "";
                    break;

                case Portrait:
                    key = "";
                    break;

                case Square:
                    key = "";
                    break;

                default:
                    key = "";
                    break;
            }
        }

        return key;
    }

    /**
     * Calls orientation() on every element, so the list must not contain null images.
     */
    private int countOrientation(List<Image> images, AsOrientation orientation) {
        int count = 0;
        for (Image image : images) {
            if (image.orientation() == orientation) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Returns null for a null or empty candidate list, which the Observable variants turn into an
     * error.
     */
    private TemplateSpreadInfo pickDefaultTemplate(List<ASTemplateItem> templates) {
        if (templates == null || templates.isEmpty()) {
            return null;
        }

        // Sorts the caller's list in place, so the list passed in is left in descending ordering.
        sortByOrdering(templates);

        // Keeps only items flagged isDefault, preserving the sorted order for the chooser.
        List<ASTemplateItem> defaults = new ArrayList<>();
        for (ASTemplateItem t : templates) {
            if (t.isDefault) {
                defaults.add(t);
            }
        }

        ASTemplateItem defaultTemplate = null;
        if (chooser != null) {
            defaultTemplate = chooser.choose(defaults);
        }

        // With no chooser, or a chooser that returns null, the first sorted item wins, meaning the
        // highest ordering and, among equal orderings, the newest createTime.
        if (defaultTemplate == null) {
            defaultTemplate = templates.get(0);
        }

        return getTemplateModel(defaultTemplate);
    }

    /**
     * Orders by descending ordering, then by descending createTime; for example two items with
     * ordering 5 and createTime 100 and 200 come out as 200 first, and both come before an item
     * with ordering 4.
     */
    private void sortByOrdering(List<ASTemplateItem> templates) {
        Collections.sort(templates, new Comparator<ASTemplateItem>() {
            @Override
            public int compare(ASTemplateItem item1, ASTemplateItem item2) {
                if (item1.ordering != item2.ordering) {
                    return item2.ordering - item1.ordering;
                }

                return Long.valueOf(item2.createTime).compareTo(item1.createTime);
            }
        });
    }

}
