/*
 * Applies photo edits reported through the listener callbacks to the project in the holder, then
 * calls holder.update() once per change that is applied. An update looks up the element, then
 * reuses the project's image for that URL or adds one, and puts it on a photo element. A swap
 * exchanges images between two photo elements through a temporary copy. Selection callbacks do
 * nothing here.
 */
package com.minoto.uilib.widget;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.uilib.widget.element.PhotoElementListener;

public class ElementActionHandler implements PhotoElementListener  {
    private BaseProjectHolder holder;

    public ElementActionHandler(BaseProjectHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onPhotoSelected(String elementId) {

    }

    @Override
    public void onPhotoUpdated(String elementId, String imageUrl) {
        BaseElement be = holder.project().findElementById(elementId);
        if (be == null) {
            return;
        }
        Image newImage;
        // The project's existing image for this URL is reused, and a new one is added only when
        // none matches.
        newImage = holder.project().findImageByUrl(imageUrl);
        if (newImage == null) {
            newImage = holder.project().addImage(imageUrl);
        }
        if (be.isPhotoElement()) {
            PhotoElement photoElement = (PhotoElement) be;
            photoElement.setImage(newImage);
            photoElement.resetExifImgRot();
            photoElement.resetCropValue();
            holder.update();
        }
    }

    @Override
    public void onPhotosSwapped(String sourceElementId, String destElementId) {
        BaseElement be1 = holder.project().findElementById(sourceElementId);
        BaseElement be2 = holder.project().findElementById(destElementId);
        // The same element for both IDs, or both IDs unknown so both are null, means there is
        // nothing to swap.
        if (be1 == be2) {
            return;
        }
        if (be1 != null && be1.isPhotoElement() && be2 != null && be2.isPhotoElement()) {
            PhotoElement pe1 = (PhotoElement) be1;
            // Holds the source element's image while the source is overwritten, and is released
            // once the destination has taken it.
            PhotoElement copy = new PhotoElement();
            copy.copyImageFrom(pe1);
            PhotoElement pe2 = (PhotoElement) be2;
            pe1.copyImageFrom(pe2);
            pe1.matchOldCropValue();
            pe2.copyImageFrom(copy);
            pe2.matchOldCropValue();
            copy.releaseImage();
            holder.update();
        }

    }
}
