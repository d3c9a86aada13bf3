package com.minoto.productbase.archive;

import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.common.spec.AsOptionGroup;
import com.minoto.common.spec.OptionGroupLookup;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.productbase.model.SpecRegistry;
import com.minoto.productbase.model.template.TemplateSpreadInfo;
import com.minoto.productbase.template.ASTemplateItem;
import com.minoto.productbase.template.TemplateCoverTypes;
import com.minoto.productbase.template.TemplateRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Inner page templates of the archive books (art, baby and journal book), which share one set of
 * template files ("products/archive/templates/&lt;size&gt;/"). A template fits a page when it has
 * one frame per image; among those, templates whose landscape, portrait and square frame counts
 * match the images' come first.
 */
public class PageTemplateLoader {
    /** An art book page holds two photos. */
    private static final int ART_BOOK_PAGE_IMAGES = 2;

    private final TemplateRepository repository = new TemplateRepository(ProductType.ART_BOOK);

    /**
     * The inner templates of the size with one frame per image, best fitting first.
     */
    public List<ASTemplateItem> getTemplateItems(String size, List<Image> images) {
        List<ASTemplateItem> candidates = repository.filterTemplates(size, TemplateCoverTypes.COVER_INNER, null);
        List<ASTemplateItem> exact = new ArrayList<>();
        List<ASTemplateItem> others = new ArrayList<>();
        int[] counts = countOrientations(images);
        for (ASTemplateItem item : candidates) {
            if (item.imageNum != images.size()) {
                continue;
            }
            if (item.horizontalNum == counts[0] && item.verticalNum == counts[1] && item.squareNum == counts[2]) {
                exact.add(item);
            } else {
                others.add(item);
            }
        }
        exact.addAll(others);
        return exact;
    }

    /**
     * The best fitting template of the size for the images, or null when none has as many frames.
     */
    public TemplateSpreadInfo selectTemplate(String size, List<Image> images) {
        List<ASTemplateItem> items = getTemplateItems(size, images);
        return items.isEmpty() ? null : loadTemplate(items.get(0));
    }

    /**
     * The layout of a template, or null when it can't be read.
     */
    public TemplateSpreadInfo loadTemplate(ASTemplateItem item) {
        TemplateSpreadInfo info = repository.createTemplateModel(item);
        return info == null || info.spread == null ? null : info;
    }

    /**
     * The art book's page layout: the first two-photo inner template of the art book's default
     * size, or null when there is none.
     */
    public TemplateSpreadInfo loadTemplate() {
        AsOptionGroup sizes = OptionGroupLookup.findOptionGroup(SpecRegistry.getSpec(ProductType.ART_BOOK), "size");
        AsOptionGroupEntry size = sizes == null ? null : sizes.getDefaultOptionGroupEntry();
        if (size == null) {
            return null;
        }
        for (ASTemplateItem item : repository.filterTemplates(size.getId(), TemplateCoverTypes.COVER_INNER, null)) {
            if (item.imageNum == ART_BOOK_PAGE_IMAGES) {
                return loadTemplate(item);
            }
        }
        return null;
    }

    /**
     * The number of landscape, portrait and square images.
     */
    private static int[] countOrientations(List<Image> images) {
        int[] counts = new int[3];
        for (Image image : images) {
            if (image.width > image.height) {
                counts[0]++;
            } else if (image.width < image.height) {
                counts[1]++;
            } else {
                counts[2]++;
            }
        }
        return counts;
    }
}
