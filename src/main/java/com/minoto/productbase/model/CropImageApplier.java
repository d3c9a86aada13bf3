/*
 * Applies a crop result to the project. It finds the element by the crop key and reuses or adds
 * the image for the URL. For a photo element it swaps in that image and copies the crop corners
 * and rotation.
 */
package com.minoto.productbase.model;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.ui.model.CropImageValue;

public class CropImageApplier {
    private BaseProjectHolder projectHolder;

    public CropImageApplier(BaseProjectHolder projectHolder) {
        this.projectHolder = projectHolder;
    }

    public void applyCrop(CropImageValue val) {
        // A null value is ignored, and an unknown element id also leaves the project unchanged.
        if (val == null) {
            return;
        }
        BaseElement element = this.projectHolder.project().findElementById(val.cropImageKey);
        if (element != null) {
            // The image is looked up or added before the type check, so a non-photo element still
            // causes the image to be added to the project.
            Image image = this.projectHolder.project().findImageByUrl(val.image.imageUrl);
            if (image == null) {
                image = this.projectHolder.project().addImage(val.image.imageUrl);
            }
            if (element instanceof PhotoElement) {
                PhotoElement photo = (PhotoElement) element;
                if (photo.isExistImage()) {
                    photo.releaseImage();
                }
                photo.setImage(image);
                photo.cropLUX = val.cropLUX;
                photo.cropLUY = val.cropLUY;
                photo.cropRLX = val.cropRLX;
                photo.cropRLY = val.cropRLY;
                photo.imgRot = val.imageRot;
            }
        }
    }
}
