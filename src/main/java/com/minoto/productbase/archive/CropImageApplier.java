package com.minoto.productbase.archive;

import android.text.TextUtils;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.layout.PhotoPageFiller;
import com.minoto.productbase.model.template.TemplateSpreadInfo;
import com.minoto.productbase.ui.model.CropImageValue;

import java.util.List;

public final class CropImageApplier {
    private BaseBookHolder holder;
    public CropImageApplier(BaseBookHolder holder) {
        this.holder = holder;
    }
    /**
     * Does nothing if no element has the key. An image with the same URL is reused; otherwise a
     * new one is added to the project.
     */
    public void applyCropImage(CropImageValue intent) {
        BaseElement element = holder.project().findElementById(intent.cropImageKey);
        if (element == null) {
            return;
        }
        String oldImageUrl = null;

        Image image = holder.project().findImageByUrl(intent.image.imageUrl);

        if (image == null) {
            image = holder.project().addImage(intent.image.imageUrl);
        }

        if (element instanceof PhotoElement) {
            PhotoElement photoElement = (PhotoElement) element;
            // The old URL must be read before releaseImage, because the change check below needs
            // it.
            if (photoElement.isExistImage()) {
                oldImageUrl = photoElement.image().imageUrl;
                photoElement.releaseImage();
            }

            photoElement.setImage(image);
            photoElement.cropLUX = intent.cropLUX;
            photoElement.cropLUY = intent.cropLUY;
            photoElement.cropRLX = intent.cropRLX;
            photoElement.cropRLY = intent.cropRLY;
            photoElement.imgRot = intent.imageRot;
            photoElement.imgFlip = intent.imgFlip;

            holder.project().trimImages();
        }

        // Non-photo elements leave oldImageUrl null, so for them any non-null URL counts as a
        // change. A photo element whose URL is unchanged keeps its layout.
        if (!TextUtils.equals(intent.image.imageUrl, oldImageUrl)) {
            reapplyPageTemplate(element);
        }
    }
    /**
     * Same steps as applyCropImage; only the relayout after a URL change differs.
     */
    public void applyCropImageWithSpec(CropImageValue intent, AsSpec spec, boolean usePageTemplate) {
        BaseElement element = holder.project().findElementById(intent.cropImageKey);
        if (element == null) {
            return;
        }
        String oldImageUrl = null;

        Image image = holder.project().findImageByUrl(intent.image.imageUrl);

        if (image == null) {
            image = holder.project().addImage(intent.image.imageUrl);
        }

        if (element instanceof PhotoElement) {
            PhotoElement photoElement = (PhotoElement) element;
            if (photoElement.isExistImage()) {
                oldImageUrl = photoElement.image().imageUrl;
                photoElement.releaseImage();
            }

            photoElement.setImage(image);
            photoElement.cropLUX = intent.cropLUX;
            photoElement.cropLUY = intent.cropLUY;
            photoElement.cropRLX = intent.cropRLX;
            photoElement.cropRLY = intent.cropRLY;
            photoElement.imgRot = intent.imageRot;
            photoElement.imgFlip = intent.imgFlip;

            holder.project().trimImages();
        }

        if (!TextUtils.equals(intent.image.imageUrl, oldImageUrl)) {
            if (usePageTemplate) {
                reapplyPageTemplate(element);
            } else {
                Page page = holder.project().findPage(element);
                new PhotoPageFiller(((Project) holder.project()).spec, spec).fillPage(page);
            }
        }
    }
    /**
     * Does nothing when the element is on no page. The template is chosen by the project's "size"
     * and the page's images. A null match leaves the page as it is, and any exception is logged
     * and swallowed.
     */
    public void reapplyPageTemplate(BaseElement element) {
        Page page = holder.project().findPage(element);
        if (page != null) {
            List<Image> images = ((Project) holder.project()).findImages(page);
            String size = ((Project) holder.project()).spec.get("size");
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
