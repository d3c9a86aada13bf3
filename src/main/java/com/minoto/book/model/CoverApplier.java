/*
 * Switches a book project to a new cover. applyCover first rewrites the cover-related entries of
 * the project spec and rebuilds the cover. It then carries templates, background colours and
 * either a cameo or the new cover's elements over from the supplied Cover, and finally re-derives
 * the summary from the spec. applyCurrentCover feeds applyCover the cover type, hard cover style
 * and material already stored in the spec, so only the layout taken from newCover changes. Every
 * step reads and writes the holder's project in turn.
 */
package com.minoto.book.model;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.CameoElement;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.model.SpineTextHelper;
import com.minoto.productbase.book.model.spec.BookSpecFactory;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;

import java.util.List;

public class CoverApplier {
    private AsSpec spec;
    private BookProjectHolder holder;

    public CoverApplier(AsSpec spec, BookProjectHolder holder) {
        this.spec = spec;
        this.holder = holder;
    }

    /**
     * newCover supplies only templates, colours, a cameo and elements; the cover object itself is
     * rebuilt from the spec and holder after the spec entries below are written.
     */
    public void applyCover(Cover newCover, String coverType, String hardCoverStyle, String material) {
        // When the new cover type keeps its material under a different key than the old one, the
        // old entry is set to "none" so that only the new key carries a material; with equal keys
        // the entry is simply overwritten below.
        String oldMaterialKey = BookSpecFactory.getLeatherKey(holder.project().spec.get("cover"));
        String newMaterialKey = BookSpecFactory.getLeatherKey(coverType);
        if (!TextUtils.equals(oldMaterialKey, newMaterialKey)) {
            holder.project().spec.put(oldMaterialKey, "none");
        }
        holder.project().spec.put("cover", coverType);
        holder.project().spec.put(newMaterialKey, material);

        // An empty or null style removes the hardCoverStyle entry instead of storing an empty
        // value.
        if (TextUtils.isEmpty(hardCoverStyle)) {
            holder.project().spec.remove("hardCoverStyle");
        } else {
            holder.project().spec.put("hardCoverStyle", hardCoverStyle);
        }
        // For product types without remote spec support, paper thickness and metal surface are
        // reset to the spec defaults for the updated options, with "none" stored when no metal
        // surface default exists.
        if (!ProductType.isSupportRemoteSpec(holder.productType)) {
            holder.project().spec.put("paperThickness", spec.getDefaultConfigurableOptionValue("paperThickness", holder.project().spec));
            String metalSurface = spec.getDefaultConfigurableOptionValue("metalSurface", holder.project().spec);
            holder.project().spec.put("metalSurface",
                    !TextUtils.isEmpty(metalSurface) ? metalSurface : "none");
        }
        // The flush cover material is written only when the spec yields a default; otherwise any
        // existing value stays.
        String flushCoverMaterial = spec.getDefaultConfigurableOptionValue("flushCoverMaterial", holder.project().spec);
        if (!TextUtils.isEmpty(flushCoverMaterial)) {
            holder.project().spec.put("flushCoverMaterial", flushCoverMaterial);
        }

        CoverBuilder coverBuilder = new CoverBuilder(spec, holder);
        holder.project().cover = coverBuilder.buildCover();

        CameoManager cameoManager = new CameoManager(spec, holder);
        // Any existing cameo is removed before the rebuilt cover is filled; a cameo is added back
        // below only when newCover holds one and the updated spec supports cameos.
        cameoManager.removeCameo();
        // Containers are matched by type, and each match takes the new template id; if several new
        // containers share a type, the last one wins.
        for (Container c1 : holder.project().cover.containers) {
            for (Container c2 : newCover.containers) {
                if (TextUtils.equals(c1.type, c2.type)) {
                    c1.template.tplGuid = c2.template.tplGuid;
                    if (TextUtils.isEmpty(holder.project().cover.bgImageUrl)) {// 如果模版为纯色，从新模版中复制背景色
                        c1.bgColor = c2.bgColor;
                    }
                }
            }
        }

        // With a cameo on newCover, its shape and cameo value are recreated on the project, and
        // the image and crop are copied over when the old element has an image; when the new spec
        // lacks cameo support, the cameo is dropped.
        CameoElement oldCameoElement = holder.findElement(newCover);
        if (oldCameoElement != null) {
            if (BookLayoutCalculator.isCameoSupported(spec, holder.project().spec)) {
                CameoManager manager = new CameoManager(spec, holder);
                CameoElement cameoElement = manager.addCameo(oldCameoElement.cameoShape, oldCameoElement.cameo);
                if (oldCameoElement.isExistImage()) {
                    copyPhotoElementState(cameoElement, oldCameoElement);
                }
            }
        } else {
            // Without a cameo, elements of newCover are moved into the project only for cover
            // types that support image printing; a type that transformType cannot map yields null
            // and skips this.
            AsBookCoverType newCoverType = AsBookCoverType.transformType(coverType);
            if (newCoverType != null && newCoverType.supportImagePrint) {
                containers:
                for (Container container : newCover.containers) {
                    for (BaseElement element : container.elements) {
                        // Spine cover types get one full-size photo element holding the last
                        // active image, and the break leaves all remaining containers; with no
                        // active images the element is skipped.
                        if (BookLayoutCalculator.isSpineCoverType(holder.project().spec)) {
                            List<Image> activeImages = holder.findActiveImage(newCover);
                            if (activeImages == null || activeImages.isEmpty()) continue;
                            PhotoElement photoElement = (PhotoElement) ElementFactory.createElement("PhotoElement");
                            photoElement.x = 0;
                            photoElement.y = 0;
                            photoElement.width = holder.designContainer().width;
                            photoElement.height = holder.designContainer().height;
                            photoElement.setRelativeParentValue(holder.designContainer().width, holder.designContainer().height);
                            Image image = activeImages.get(activeImages.size() - 1);
                            photoElement.setImage(holder.project().findImageByUrl(image.imageUrl));
                            photoElement.resetExifImgRot();
                            photoElement.resetCropValue();
                            holder.designContainer().elements.add(photoElement);
                            break containers;
                        }
                        // Spine text is kept only when the holder says spine text applies, and is
                        // then resized to fit; other elements are rescaled to the design container
                        // size.
                        if (element.isSpineTextElement()) {
                            if (!SpineTextHelper.isSpineTextApplicable(holder)) continue;
                            SpineTextHelper.fitSpineTextSize(spec, holder, (TextElement) element);
                        } else {
                            element.notifyParentSizeChanged(holder.designContainer().width, holder.designContainer().height);
                        }
                        // The element object itself, not a copy, is added to each of the front,
                        // spine and full containers whose test matches and which exists on the
                        // holder.
                        if (container.isFrontContainer() && holder.front() != null) {
                            holder.front().elements.add(element);
                        }
                        if (container.isSpineContainer() && holder.spine() != null) {
                            holder.spine().elements.add(element);
                        }
                        if (container.isFullContainer() && holder.full() != null) {
                            holder.full().elements.add(element);
                        }
                    }
                }
            }
        }
        // The summary is re-derived from the updated spec so that it reflects the new cover
        // options.
        holder.project().summary.transformFromSpec(holder.project().spec);
    }

    /**
     * The image is looked up again by URL in the project, then the crop attributes are copied and
     * matched to the old crop values.
     */
    private void copyPhotoElementState(PhotoElement photoElement, PhotoElement oldCameoElement) {
        photoElement.setImage(holder.project().findImageByUrl(oldCameoElement.image().imageUrl));
        photoElement.copyCropAttributesFrom(oldCameoElement);
        photoElement.matchOldCropValue();
    }

    /**
     * The material key comes from holder.getCoverOption() rather than from the stored "cover"
     * entry, and the value stored under that key is passed on as the material.
     */
    public void applyCurrentCover(Cover newCover) {
        String coverType = holder.project().spec.get("cover");
        String hardCoverStyle = holder.project().spec.get("hardCoverStyle");
        String leatherKey = BookSpecFactory.getLeatherKey(holder.getCoverOption());
        String material = holder.project().spec.get(leatherKey);
        applyCover(newCover, coverType, hardCoverStyle, material);
    }
}
