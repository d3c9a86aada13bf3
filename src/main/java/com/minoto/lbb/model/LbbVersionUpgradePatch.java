/*
 * Upgrades stored drafts of a product to a cover with a separate design container inserted at
 * index 1. For each draft, the new container copies the printed full cover's geometry. A draft
 * without a sticker gets a default full-size sticker on the new, non-printing container. A draft
 * with a sticker has it moved there, printing switched to the new container and the painted spine
 * text cleared. The deferred observable emits UPGRADE once if any draft changed and completes
 * empty otherwise.
 */
package com.minoto.lbb.model;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.Backend;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.project.Template;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.StickerElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.project.AbstractBaseVersionUpgradePatch;
import com.minoto.uilib.model.common.VersionUpgradePatch;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class LbbVersionUpgradePatch extends AbstractBaseVersionUpgradePatch {

    private static final long serialVersionUID = -1770634438543444258L;

    @Override
    protected List<Observable<VersionUpgradePatch.PatchAction>> doPatchProduct(final ProductType productType) {
        List<Observable<VersionUpgradePatch.PatchAction>> results = new ArrayList<>();
        // Observable.defer delays the repository scan until subscription, so the scan runs on the
        // subscriber's scheduler and repeats for each subscription.
        results.add(Observable.defer(new Callable<ObservableSource<? extends VersionUpgradePatch.PatchAction>>() {
            @Override
            public ObservableSource<? extends VersionUpgradePatch.PatchAction> call() throws Exception {
                boolean dataChanged = false;

                List<Long> projectIds = ImageRepository.listIdsByProductType(productType.getId());
                // A null or empty id list leaves dataChanged false, so the observable completes
                // without emitting.
                if (projectIds != null && projectIds.size() > 0) {
                    for (Long id : projectIds) {
                        // Only records that pass isDraft are considered.
                        if (!ImageRepository.isDraft(id)) {
                            continue;
                        }

                        ASProjectEntity project = ImageRepository.findRecord(id);
                        // Records that are missing, have no type or have a type above 9 are
                        // skipped and do not count as changes.
                        if (project == null || project.getType() == null || project.getType() > 9) {
                            continue;
                        }

                        LbbProjectHolder holder = (LbbProjectHolder) ProjectHolderFactory.getProjectHolder(id, productType);
                        // The printed full container serves as the classic cover, and its size,
                        // bleed and type are copied into the new design container.
                        Container classicCover = holder.findFullCoverContainer();
                        Container designCover = generateContainer(classicCover);
                        StickerElement preStickerElement = holder.findStickerElement();
                        // Without an earlier sticker, the new container stays non-printing and the
                        // classic cover keeps printing. With one, the sticker moves and printing
                        // switches over, the same arrangement switchContainer(false) produces.
                        if (preStickerElement == null) {
                            setDefaultStickerElement(designCover);
                            holder.project().cover.containers.add(1, designCover);
                        } else {
                            classicCover.elements.remove(preStickerElement);
                            designCover.elements.add(preStickerElement);
                            designCover.backend.isPrint = true;
                            classicCover.backend.isPrint = false;
                            holder.project().cover.containers.add(1, designCover);
                            // Spine text is blanked only in the branch where a sticker was moved,
                            // and only when it is not already empty.
                            TextElement spineTextElement = holder.findSpinePaintedTextElement();
                            if (spineTextElement != null) {
                                if (!TextUtils.isEmpty(spineTextElement.getText())){
                                    spineTextElement.setText("");
                                }
                            }
                        }
                        // update runs for every converted draft, and dataChanged is set no matter
                        // what update returns.
                        holder.update();

                        dataChanged = true;
                    }
                }

                if (dataChanged)
                    return Observable.just(VersionUpgradePatch.PatchAction.UPGRADE);
                else
                    return Observable.empty();
            }
        }));

        return results;
    }

    /**
     * Assigns the classic cover's bleed object by reference rather than copying it. The new
     * container gets a white background, a fresh random id, an empty template id and an empty
     * element list, with printing and slicing off.
     */
    private Container generateContainer(Container classicCover) {
        Container container = new Container();
        container.bleed = classicCover.bleed;
        Backend backend = new Backend();
        backend.isPrint = false;
        backend.slice = false;
        container.backend = backend;
        Template template = new Template();
        template.tplGuid = "";
        container.template = template;
        container.bgColor = "#FFFFFF";
        container.id = DeviceUtils.randomUuid();
        container.width = classicCover.width;
        container.height = classicCover.height;
        container.elements = new LinkedList<>();
        container.type = classicCover.type;
        return container;
    }

    /**
     * The sticker fills the whole container: crop from 0,0 to 1,1, origin 0,0 and size equal to
     * the container, so pw and ph come out as 1 and px and py as 0.
     */
    private void setDefaultStickerElement(Container designCover) {
        StickerElement newStickerElement = (StickerElement) ElementFactory.createElement("StickerElement");
        newStickerElement.stickerType = 2;
        newStickerElement.decorationId = "";
        newStickerElement.cropLUX = 0.0;
        newStickerElement.cropLUY = 0.0;
        newStickerElement.cropRLX = 1.0;
        newStickerElement.cropRLY = 1.0;
        newStickerElement.width = designCover.width;
        newStickerElement.height = designCover.height;
        newStickerElement.pw = newStickerElement.width / designCover.width;
        newStickerElement.ph = newStickerElement.height / designCover.height;
        newStickerElement.x = 0.0;
        newStickerElement.y = 0.0;
        newStickerElement.px = newStickerElement.x / designCover.width;
        newStickerElement.py = newStickerElement.y / designCover.height;
        designCover.elements.add(newStickerElement);
    }
}
