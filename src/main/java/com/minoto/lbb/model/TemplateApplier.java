/*
 * Lists and applies templates for the cover and for pages, using a DefaultTemplateProvider built
 * for the given product type, or for null with the no-argument constructor. Cover templates come
 * from the holder's size option and the sheet type of its cover option; page templates come from
 * the size option and the images already on the page. Applying a cover template backs up the first
 * cover photo and restores it when a template without photo slots gives way to one with them.
 * Several methods return null instead of an Observable for a missing holder, container or page, so
 * callers must check before subscribing.
 */
package com.minoto.lbb.model;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.common.project.Template;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.CoverBackup;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.model.template.TemplateSpreadInfo;
import com.minoto.productbase.template.ASTemplateItem;
import com.minoto.productbase.template.DefaultTemplateProvider;
import com.minoto.productbase.template.TemplateCoverTypes;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class TemplateApplier {
    private DefaultTemplateProvider repository;

    public TemplateApplier() {
        repository = new DefaultTemplateProvider(null, null);
    }

    public TemplateApplier(ProductType productType) {
        repository = new DefaultTemplateProvider(productType, null);
    }

    public Observable<List<ASTemplateItem>> getCoverTemplates(final LbbProjectHolder holder) {
        if (holder == null) {
            return null;
        }
        Container container = holder.findFullCoverContainer();
        if (container == null) {
            return null;
        }
        String sizeOption = holder.getSizeOption();
        String sheetType = TemplateCoverTypes.toSheetType(holder.getCoverOption());

        return repository.observeSortedTemplates(sizeOption, sheetType);
    }

    public Observable<List<ASTemplateItem>> getPageTemplates(final LbbProjectHolder holder, Page page) {
        if (holder == null || page == null) {
            return null;
        }
        String sizeOption = holder.getSizeOption();

        // Only photo elements that already hold an image contribute; a page whose photo elements
        // all lack images yields an empty image list, not null.
        List<PhotoElement> photoElements = page.findPhotoElements();
        List<Image> images = new ArrayList<>();
        if (photoElements == null) {
            return null;
        }
        for (PhotoElement ele : photoElements) {
            if (ele.image() != null) {
                images.add(ele.image());
            }
        }

        return repository.observeTemplatesForImages(sizeOption, images);
    }

    public Observable<Boolean> applyCoverTemplate(final LbbProjectHolder holder, final ASTemplateItem item) {
        // All the work happens on subscription. The early exits emit false, while the success path
        // emits true followed by completion.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                if (holder == null) {
                    emitter.onNext(false);
                    return;
                }
                Container container = holder.findFullCoverContainer();
                if (container == null) {
                    emitter.onNext(false);
                    return;
                }
                String sizeOption = holder.getSizeOption();
                String sheetType = TemplateCoverTypes.toSheetType(holder.getCoverOption());

                // The sorted list is only checked for content here; the template applied is the
                // item passed in.
                List<ASTemplateItem> templates = repository.getSortedTemplates(sizeOption, sheetType);
                if (templates == null || templates.isEmpty()) {
                    emitter.onNext(false);
                    return;
                }

                List<PhotoElement> photoElements = container.getPhotoElements();

                Image[] images = new Image[photoElements.size()];
                for (int i = 0; i < photoElements.size(); ++i) {
                    images[i] = photoElements.get(i).image();
                }

                Cover cover = holder.findCover();
                // The backup is taken before applyTemplate replaces the photo elements, so the
                // current first photo survives a switch to a template without photos.
                if(photoElements.size() > 0) {
                    if (cover.coverBackup == null) {
                        cover.coverBackup = new CoverBackup();
                    }
                    cover.coverBackup.backup(photoElements.get(0));
                }

                TextElement spineTextele = holder.findSpineTextElement();

                TemplateSpreadInfo spreadInfo = repository.getTemplateModel(item);
                if (spreadInfo == null) {
                    emitter.onNext(false);
                    return;
                }

                container.applyTemplate(spreadInfo);

                // Restoring happens only when the old template had no photos and the new one has
                // some: the backed-up image is added to the project, placed in the container, and
                // its saved state is restored into the first photo element.
                if (photoElements.size() == 0 && container.getPhotoElements().size() > 0) {
                    CoverBackup coverBackup = cover.coverBackup;
                    if (coverBackup != null && !TextUtils.isEmpty(coverBackup.imageUrl)) {
                        container.useImages(holder.project().addImage(coverBackup.imageUrl));
                        PhotoElement ele = container.getPhotoElements().get(0);
                        coverBackup.restore(ele);
                        ele.matchOldCropValue();
                    }
                }

                // Hands the spine text element looked up before applyTemplate back to the
                // container.
                container.useText(spineTextele);

                emitter.onNext(true);
                emitter.onComplete();
            }
        });
    }

    /**
     * Reapplies the cover's current template, matched by guid in a freshly loaded sorted list,
     * falling back to the first entry when the guid is absent. A null or empty list throws inside
     * flatMap, which reaches subscribers as an error.
     */
    public Observable<Boolean> applyMatchingCoverTemplate(LbbProjectHolder holder) {
        if (holder == null) {
            return null;
        }

        final Container container = holder.findFullCoverContainer();
        if (container == null) {
            return null;
        }

        final LbbProjectHolder finalHolder = holder;

        String sizeOption = finalHolder.getSizeOption();
        String sheetType = TemplateCoverTypes.toSheetType(finalHolder.getCoverOption());

        return repository.observeSortedTemplates(sizeOption, sheetType).flatMap(new Function<List<ASTemplateItem>, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(List<ASTemplateItem> asTemplateItems) throws Exception {
                if (asTemplateItems == null || asTemplateItems.isEmpty()) {
                    throw new Exception("templates is null");
                }

                int index = indexOfTemplate(asTemplateItems, container.template);
                ASTemplateItem item = asTemplateItems.get(index);
                return applyCoverTemplate(finalHolder, item);
            }
        });
    }

    /**
     * Loads the template model and applies its code and spread elements to the page; a null model
     * emits false and leaves the page unchanged.
     */
    public Observable<Boolean> applyTemplateToPage(final Page page, final ASTemplateItem item) {
        Observable<TemplateSpreadInfo> spreadInfoObservable = repository.observeTemplateModel(item);
        return spreadInfoObservable.map(new Function<TemplateSpreadInfo, Boolean>() {
            @Override
            public Boolean apply(TemplateSpreadInfo spreadInfo) throws Exception {
                if (spreadInfo != null) {
                    page.applyTemplate(spreadInfo.code, spreadInfo.spread.elements());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Unlike ProjectOptionSwitcher's version, this falls back to 0, so an unknown guid selects the
     * first template; with a non-empty list the returned index is always valid.
     */
    private int indexOfTemplate(List<ASTemplateItem> templates, Template template) {
        int index = 0;
        String guid = template.tplGuid;
        for (int i = 0; i < templates.size(); ++i) {
            if (TextUtils.equals(guid, templates.get(i).guid)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
