package com.minoto.productbase.archive;

import android.text.TextUtils;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.model.layout.PhotoPageFiller;
import com.minoto.productbase.model.template.TemplateSpreadInfo;
import com.minoto.productbase.ui.model.CropImageValue;

import java.util.List;

public final class CropImageApplier {
    private BaseBookHolder holder;
    public CropImageApplier(BaseBookHolder holder) {
        this.holder = holder;
    }
    public void applyCropImage(CropImageValue cropImageValue) {
        // A missing element ends the call before any image is looked up or added.
        BaseElement element = holder.project().findElementById(cropImageValue.cropImageKey);
        if (element == null) {
            return;
        }
        String oldImageUrl = null;

        Image image = holder.project().findImageByUrl(cropImageValue.image.imageUrl);

        // Looking up by URL first reuses an existing project image instead of adding a second
        // entry for the same URL.
        if (image == null) {
            image = holder.project().addImage(cropImageValue.image.imageUrl);
        }

        if (element instanceof PhotoElement) {
            PhotoElement photoElement = (PhotoElement) element;
            if (photoElement.isExistImage()) {
                // The old URL is read before releaseImage so the comparison below still has it.
                oldImageUrl = photoElement.image().imageUrl;
                photoElement.releaseImage();
            }

            photoElement.setImage(image);
            photoElement.cropLUX = cropImageValue.cropLUX;
            photoElement.cropLUY = cropImageValue.cropLUY;
            photoElement.cropRLX = cropImageValue.cropRLX;
            photoElement.cropRLY = cropImageValue.cropRLY;
            photoElement.imgRot = cropImageValue.imageRot;
            photoElement.imgFlip = cropImageValue.imgFlip;

            holder.project().trimImages();
        }

        // Relayout happens only when the URL differs from the one the element held. For a
        // non-photo element oldImageUrl stays null, so any non-null URL counts as changed.
        if (!TextUtils.equals(cropImageValue.image.imageUrl, oldImageUrl)) {
            reapplyPageTemplate(element);
        }
    }
    public void applyCropImageWithSpec(CropImageValue cropImageValue, AsSpec spec, boolean usePageTemplate) {
        BaseElement element = holder.project().findElementById(cropImageValue.cropImageKey);
        if (element == null) {
            return;
        }
        String oldImageUrl = null;

        Image image = holder.project().findImageByUrl(cropImageValue.image.imageUrl);

        if (image == null) {
            image = holder.project().addImage(cropImageValue.image.imageUrl);
        }

        if (element instanceof PhotoElement) {
            PhotoElement photoElement = (PhotoElement) element;
            if (photoElement.isExistImage()) {
                oldImageUrl = photoElement.image().imageUrl;
                photoElement.releaseImage();
            }

            photoElement.setImage(image);
            photoElement.cropLUX = cropImageValue.cropLUX;
            photoElement.cropLUY = cropImageValue.cropLUY;
            photoElement.cropRLX = cropImageValue.cropRLX;
            photoElement.cropRLY = cropImageValue.cropRLY;
            photoElement.imgRot = cropImageValue.imageRot;
            photoElement.imgFlip = cropImageValue.imgFlip;

            holder.project().trimImages();
        }

        if (!TextUtils.equals(cropImageValue.image.imageUrl, oldImageUrl)) {
            // Without page templates, the page holding the element is refilled using both the
            // project spec and the given AsSpec.
            if (usePageTemplate) {
                reapplyPageTemplate(element);
            } else {
                Page page = holder.project().findPage(element);
                new PhotoPageFiller(holder.project().spec, spec).fillPage(page);
            }
        }
    }
    /**
     * Picks a spread template for the project's "size" value and the page's images through
     * PageTemplateLoader, then applies its code and elements. A missing page or a null template
     * skips the change. Any exception is logged and not rethrown.
     */
    public void reapplyPageTemplate(BaseElement element) {
        Page page = holder.project().findPage(element);
        if (page != null) {
            List<Image> images = holder.project().findImages(page);
            String size = holder.project().spec.get("size");
            try {
                TemplateSpreadInfo spreadTemplate = new PageTemplateLoader().selectTemplate(size, images);
                if (spreadTemplate != null) {
                    page.applyTemplate(spreadTemplate.code, spreadTemplate.spread.elements());
                }
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
    }
}
