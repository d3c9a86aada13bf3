/*
 * Switches a project to a new size option or cover option and rebuilds what depends on it. Both
 * change methods return just(false) for an unchanged option; otherwise they call applyOptions,
 * which at once updates the holder's options and replaces the cover with one from CoverBuilder.
 * The Observable it returns then, when subscribed, picks the matching template from the new list
 * and moves over photos, spine text and print flags. changeSizeOption also resizes every page
 * after that Observable emits.
 */
package com.minoto.lbb.model;

import android.text.TextUtils;

import com.minoto.common.project.BasePage;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Template;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.StickerElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.model.CoverDesignAssetManager;
import com.minoto.productbase.book.model.CoverDesignEntry;
import com.minoto.productbase.model.template.TemplateSpreadInfo;
import com.minoto.productbase.template.ASTemplateItem;
import com.minoto.productbase.template.DefaultTemplateProvider;
import com.minoto.productbase.template.TemplateCoverTypes;
import com.minoto.productbase.ui.model.PrintUnits;
import com.minoto.uilib.model.common.Size;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.util.List;

public class ProjectOptionSwitcher {

    private LbbProjectHolder holder;
    private AsSpec spec;

    public ProjectOptionSwitcher(AsSpec spec, LbbProjectHolder projectHolder) {
        this.holder = projectHolder;
        this.spec = spec;
    }

    public Observable<Boolean> changeCoverOption(String newCoverOption) {
        String originSizeOption = holder.getSizeOption();
        String originCoverOption = holder.getCoverOption();

        if (TextUtils.equals(newCoverOption, originCoverOption)) {
            return Observable.just(false);
        }

        // The size stays as it is, so the current size is passed as both origin and next size.
        return applyOptions(originSizeOption, originSizeOption, originCoverOption, newCoverOption);
    }

    public Observable<Boolean> changeSizeOption(String newSizeOption) {
        String originSizeOption = holder.getSizeOption();
        String originCoverOption = holder.getCoverOption();

        if (TextUtils.equals(newSizeOption, originSizeOption)) {
            return Observable.just(false);
        }

        Observable<Boolean> ob = applyOptions(originSizeOption, newSizeOption, originCoverOption, originCoverOption);

        // This runs after applyOptions has already set the new size on the holder, so
        // PageSizeCalculator works from the new state. Pages are resized whatever Boolean the
        // template step emitted.
        return ob.map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aBoolean) throws Exception {
                PageSizeCalculator calc = new PageSizeCalculator(spec, holder);

                for (BasePage p : holder.project().pages) {
                    // Fetching a fresh Bleed per page keeps pages from sharing one object.
                    Bleed pBleed = calc.getPageBleed();
                    p.bleed = pBleed;
                    Size pSize = calc.getPageSize();
                    p.notifySizeChanged(pSize.getWidth(), pSize.getHeight());
                }

                return aBoolean;
            }
        });
    }

    /**
     * Moves the old cover's sticker element into the design container that
     * holder.findCoverDesignContainer() returns, which belongs to the new cover because it is
     * already set on the holder. A cover design matching the current options and design id
     * supplies the sticker's size and id; without one, the sticker fills the container and its
     * decoration id is cleared.
     */
    private void syncCoverDesign(Cover cover, Container cdContainer) {
        String designId = holder.project().summary.designId;

        StickerElement stickerEle = cover.findStickerElement();

        CoverDesignEntry coverDesignEntry = CoverDesignAssetManager.getInstance().findCoverDesign(holder.getCoverOption(), holder.getSizeOption(), designId);
        Container cdc = holder.findCoverDesignContainer();

        if (coverDesignEntry != null) {
            stickerEle.width = coverDesignEntry.stickerWidth;
            stickerEle.height = coverDesignEntry.stickerHeight;
            stickerEle.decorationId = coverDesignEntry.stickerId;
        } else {

            stickerEle.width = cdc.width;
            stickerEle.height = cdc.height;
            stickerEle.decorationId = "";
        }

        cdc.bgColor = cdContainer.bgColor;
        // pw and ph store the sticker size as fractions of the container: a 2 x 1 sticker in a 4 x
        // 4 container gives 0.5 and 0.25.
        stickerEle.pw = stickerEle.width / cdc.width;
        stickerEle.ph = stickerEle.height / cdc.height;

        cdc.elements.add(stickerEle);
    }

    /**
     * Everything before the return runs on the call itself, not on subscription. The old cover,
     * spine text and containers are captured first because, once the options are set and the new
     * cover is stored, the holder's find methods return the new objects. The template work runs
     * only when the returned Observable is subscribed.
     */
    public Observable<Boolean> applyOptions(String originSizeOption,
                                            String nextSizeOption,
                                            String originCoverOption,
                                            String nextCoverOption) {
        final Cover oldCover = holder.findCover();
        final TextElement spineTextEle = holder.findSpinePaintedTextElement();
        final DefaultTemplateProvider repository = new DefaultTemplateProvider(holder.productType, null);
        String originSheetType = TemplateCoverTypes.toSheetType(originCoverOption);

        final Container oldFullContainer = holder.findClassicCoverContainer();
        final Container oldStickerContainer = holder.findCoverDesignContainer();

        holder.setSizeOption(nextSizeOption);
        holder.setCoverOption(nextCoverOption);

        CoverBuilder builder = new CoverBuilder(holder, spec);
        final Cover newCover = builder.build();//新型尺寸的cover
        holder.setCover(newCover);
        // The backup carries over so TemplateApplier can still restore the earlier cover photo on
        // the new cover.
        newCover.coverBackup = oldCover.coverBackup;

        syncCoverDesign(oldCover, oldStickerContainer);

        String nextSheetType = TemplateCoverTypes.toSheetType(nextCoverOption);

        // The old list only serves to find the old template's position; zip waits for both lists
        // before the callback runs.
        Observable<List<ASTemplateItem>> originTemplatesOb = repository.observeSortedTemplates(originSizeOption, originSheetType);
        Observable<List<ASTemplateItem>> nextTemplatesOb = repository.observeSortedTemplates(nextSizeOption, nextSheetType);

        Observable<Boolean> ob = Observable.zip(originTemplatesOb, nextTemplatesOb, new BiFunction<List<ASTemplateItem>, List<ASTemplateItem>, Boolean>() {
            @Override
            public Boolean apply(List<ASTemplateItem> asTemplateItems, List<ASTemplateItem> nextTemplates) throws Exception {

                double originSpineTextSize = PrintUnits.pointsToPixels(20);//20号字体
                if (spineTextEle != null) {
                    // Multiplying the relative font size by the old cover height gives an absolute
                    // size, and layoutSpineText divides it by the new height. For example, 0.05 on
                    // a height of 10 is 0.5, which on a new height of 12.5 becomes 0.04.
                    originSpineTextSize = spineTextEle.fontSize * oldCover.height;
                }

                // The new template is chosen by position: the old template's index in the old
                // sorted list selects the same index in the new list, falling back to 0 below.
                int index = indexOfTemplate(asTemplateItems, oldFullContainer.template);
                Container fullContainer = holder.findClassicCoverContainer();
                Container cdComntainer = holder.findCoverDesignContainer();

                // CoverBuilder sets fixed print flags, so the earlier flags are copied back from
                // the old containers.
                fullContainer.backend.isPrint = oldFullContainer.backend.isPrint;
                cdComntainer.backend.isPrint = oldStickerContainer.backend.isPrint;

                boolean result = false;
                if (holder == null || fullContainer == null) {
                    return result;
                }

                if (nextTemplates == null || nextTemplates.isEmpty()) {
                    return false;
                }

                if (index < 0 || index >= nextTemplates.size()) {
                    index = 0;
                }

                ASTemplateItem item = nextTemplates.get(index);

                TemplateSpreadInfo spreadInfo = repository.getTemplateModel(item);
                if (spreadInfo == null) {
                    return false;
                }

                Container spineContainer = holder.findSpineTextContainer();
                spineContainer.bleed.top = newCover.bleed.top;
                spineContainer.bleed.bottom = newCover.bleed.bottom;
                layoutSpineText(newCover, spineTextEle, originSpineTextSize);

                fullContainer.bleed.top = newCover.bleed.top;
                fullContainer.bleed.bottom = newCover.bleed.bottom;
                fullContainer.applyTemplate(spreadInfo);
                List<PhotoElement> originPhotos = oldFullContainer.getPhotoElements();
                List<PhotoElement> nextPhotos = fullContainer.getPhotoElements();
                // Photos are copied by position, and only where the old slot held an image; extra
                // new slots stay empty and extra old photos are dropped.
                for (int i = 0; i < nextPhotos.size(); ++i) {
                    PhotoElement destPhoto = nextPhotos.get(i);
                    if (originPhotos != null && i < originPhotos.size() && originPhotos.get(i).isExistImage()) {
                        PhotoElement origin = originPhotos.get(i);
                        destPhoto.copyImageFrom(origin);
                        destPhoto.matchOldCropValue();
                    }
                }
                fullContainer.useText(spineTextEle);

                result = true;
                return result;
            }
        });

        return ob;
    }

    // Returns -1 when no template matches the guid.
    private int indexOfTemplate(List<ASTemplateItem> asTemplateItems, Template template) {
        int index = -1;
        String oldSTC = template.tplGuid;
        for (int i = 0; i < asTemplateItems.size(); ++i) {
            if (TextUtils.equals(oldSTC, asTemplateItems.get(i).guid)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Centers the spine text in the spine container and recomputes its fractional fields, so a
     * 0.6-wide element in a 1.0-wide container gets x 0.2 and px 0.2. The elements are cleared
     * first, leaving the text as the only element.
     */
    private void layoutSpineText(Cover cover, TextElement originSpineTxtEle, double originFontSize) {
        Container spineContainer = holder.findSpineTextContainer();
        spineContainer.bleed.top = cover.bleed.top;
        spineContainer.bleed.bottom = cover.bleed.bottom;

        TextElement spineTextEle = originSpineTxtEle;
        if (spineTextEle == null) {
            return;
        }

        spineTextEle.pw = spineTextEle.width / spineContainer.width;
        spineTextEle.ph = spineTextEle.height / spineContainer.height;

        spineTextEle.x = (spineContainer.width - spineTextEle.width) / 2.0;
        spineTextEle.y = (spineContainer.height - spineTextEle.height) / 2.0;

        spineTextEle.px = spineTextEle.x / spineContainer.width;
        spineTextEle.py = spineTextEle.y / spineContainer.height;

        spineTextEle.fontSize = originFontSize / cover.height;

        spineContainer.elements.clear();
        spineContainer.elements.add(spineTextEle);
    }
}
